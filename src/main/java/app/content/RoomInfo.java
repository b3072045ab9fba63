/*
 * Describes one room search hit, keeping only title, URL and language from the JSON object. The
 * URL is nulled when PageMath rejects it.
 */
package app.content;

import items.RoomItem;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONObject;

public class RoomInfo extends RoomItem {

    private String title;
    private String url;
    private String language;

    public RoomInfo(JSONObject jsonData) {
        SectionType sectionType = SectionType.ROOMS;
        title = jsonData.optString("title");
        String group = jsonData.optString("group");
        url = jsonData.optString("url");
        String type = jsonData.optString("type");
        String id = jsonData.optString("id");
        language = jsonData.optString("language");
        // drop the URL if it is not valid
        if (!PageMath.isValidUrl(url)) url = null;
    }

    @Override
    public String getSummary() {
        // Room entries do not have summaries
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Raw "language" string from the JSON, empty when the key is absent.
     */
    public String getLanguage() {
        return language;
    }
}
