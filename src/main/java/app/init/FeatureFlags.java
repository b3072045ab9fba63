/*
 * Keeps the loaded language settings in one static field and answers language questions from them
 * and from the device's default locale. loadSettings replaces the settings; until it has run,
 * isLanguageSupported and every hide flag return false. matchesLanguage needs the settings loaded,
 * because when the current language is unsupported it reads the default language from them.
 */
package app.init;

import app.config.LanguageSettings;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FeatureFlags {

    private static LanguageSettings localeSettings;
    private static FeatureFlags instance = new FeatureFlags();

    /**
     * Uses the default locale's language code; only when that is null does it fall back to the
     * loaded default language, or to "en" when no settings are loaded.
     */
    public static String getLanguage2() {
        if ( Locale.getDefault().getLanguage() == null ) {
            if ( localeSettings != null ) {
                return localeSettings.getDefaultLanguage();
            }
            else {
                return "en";
            }
        }
        return Locale.getDefault().getLanguage();
    }

    /**
     * True if the locale is supported by the library
     */
    public static Boolean isLanguageSupported() {
        if ( localeSettings == null ) {
            return false;
        }
        String language = getLanguage2();
        List<String> options = localeSettings.getAvailableLanguages();
        // Exact, case-sensitive string comparison, so the configured codes must have the same form
        // as the locale's codes.
        for ( String option : options ) {
            if ( language.equals(option) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the libraryCode matches the language
     * @param libraryCode
     */
    public static Boolean matchesLanguage(String libraryCode) {
        // For example, with a device language of "fr", available languages ["en", "es"] and a
        // default of "en", the language becomes "en", so a libraryCode of "en" matches and "fr"
        // does not.
        String language = isLanguageSupported() ?
                getLanguage2() : localeSettings.getDefaultLanguage();
        return libraryCode.equals( language );
    }

    /**
     * Loads language settings.
     * @param jo
     */
    public static void loadSettings( JSONObject jo ) {
        localeSettings = new LanguageSettings(jo);
    }

    public static Boolean hideOtherLangDatabases() {
        if ( localeSettings == null ) {
            return false;
        }
        return localeSettings.getHideOtherLangDatabases();
    }

    public static Boolean hideOtherLangForms() {
        if ( localeSettings == null ) {
            return false;
        }
        return localeSettings.getHideOtherLangForms();
    }

    public static Boolean hideOtherLangLocations() {
        if ( localeSettings == null ) {
            return false;
        }
        return localeSettings.getHideOtherLangLocations();
    }

    public static Boolean hideOtherLangNews() {
        if ( localeSettings == null ) {
            return false;
        }
        return localeSettings.getHideOtherLangNews();
    }

    public static Boolean hideOtherLangRooms() {
        if ( localeSettings == null ) {
            return false;
        }
        return localeSettings.getHideOtherLangRooms();
    }
}
