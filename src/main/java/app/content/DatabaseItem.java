/*
 * Wraps one database search hit read from a JSON object, keeping its title, summary, URL, language
 * and group. Missing keys become empty strings through optString, and the URL is checked once in
 * the constructor.
 */
package app.content;

import items.RoomItem;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONObject;

public class DatabaseItem extends RoomItem {

    private String title;
    private String summary;
    private String url;
    private String language;
    private String group;

    public DatabaseItem(JSONObject searchData) {
        SectionType sectionType = SectionType.DATABASES;
        title = searchData.optString("title");
        summary = searchData.optString("summary");
        url = searchData.optString("url");
        language = searchData.optString("language");
        group = searchData.optString("group");
        // drop the URL if it is not valid
        if (!PageMath.isValidUrl(url)) url = null;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        // Returns null when PageMath.isValidUrl rejected the value read in the constructor, so
        // callers must handle a missing link.
        return url;
    }

    public String getGroup() {
        return group;
    }

    public String getLanguage() {
        return language;
    }
}
