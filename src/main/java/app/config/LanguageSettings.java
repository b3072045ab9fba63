/*
 * Reads language options from a settings JSON object: the default language code, per-section flags
 * for hiding content in other languages, and the list of available languages. Every value is set
 * in the constructor and only read afterwards.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSettings {

    private String defaultLanguage = "";
    private ArrayList<String> availableLanguages;

    /**
     * These boxed flags start false, and optBoolean also yields false when a key is missing, so an
     * absent key never leaves them null.
     */
    private Boolean hideOtherLangDatabases = false;
    private Boolean hideOtherLangForms =false;
    private Boolean hideOtherLangLocations = false;
    private Boolean hideOtherLangNews = false;
    private Boolean hideOtherLangRooms = false;

    public LanguageSettings(JSONObject json) {
        availableLanguages = new ArrayList<String>();
        defaultLanguage = json.optString("lang_default");
        json.optBoolean("hide_other_lang_events");
        hideOtherLangDatabases = json.optBoolean("hide_other_lang_databases");
        hideOtherLangForms = json.optBoolean("hide_other_lang_forms");
        hideOtherLangRooms = json.optBoolean("hide_other_lang_rooms");
        hideOtherLangNews = json.optBoolean("hide_other_lang_news");
        hideOtherLangLocations = json.optBoolean("hide_other_lang_locations");

        // Load up available languages.
        JSONArray jarr;
        // A missing or non-array lang_available leaves availableLanguages empty rather than null.
        if ((jarr = json.optJSONArray("lang_available")) != null) {
            for (int i=0; i < jarr.length(); i++) {
                try {
                    // An element that getString rejects is skipped, so one bad entry does not drop
                    // the rest of the list.
                    availableLanguages.add(jarr.getString(i));
                }
                catch (JSONException jex) {
                    continue;
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getAvailableLanguages() {
        return availableLanguages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public Boolean getHideOtherLangDatabases() {
        return hideOtherLangDatabases;
    }

    public Boolean getHideOtherLangForms() {
        return hideOtherLangForms;
    }

    public Boolean getHideOtherLangLocations() {
        return hideOtherLangLocations;
    }

    public Boolean getHideOtherLangNews() {
        return hideOtherLangNews;
    }

    public Boolean getHideOtherLangRooms() {
        return hideOtherLangRooms;
    }

}
