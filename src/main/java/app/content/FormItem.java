/*
 * Represents a form search hit with only title, URL and language taken from JSON. The URL is
 * validated in the constructor and nulled when rejected.
 */
package app.content;

import items.RoomItem;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONObject;

public class FormItem extends RoomItem {

    private String title;
    private String url;
    private String language;


    public FormItem(JSONObject jsonData) {
        SectionType sectionType = SectionType.FORMS;
        title = jsonData.optString("title");
        url = jsonData.optString("url");
        language = jsonData.optString("language");
        // drop the URL if it is not valid
        if (!PageMath.isValidUrl(url)) url = null;
    }

    @Override
    public String getSummary() {
        // Forms do not have summaries
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Null when the URL from the JSON failed the PageMath check.
     */
    @Override
    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }
}
