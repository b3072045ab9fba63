/*
 * Holds one event search hit parsed from JSON: title, date, URL, summary and language. Missing
 * keys read as empty strings, and the URL is checked once in the constructor.
 */
package app.content;

import items.RoomItem;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONObject;

public class EventItem extends RoomItem {

    private String title = "";
    private String date = "";
    private String url = "";
    private String summary = "";
    private String language = "";


    public EventItem(JSONObject searchData) {
        SectionType sectionType = SectionType.EVENTS;
        title = searchData.optString("title");
        date = searchData.optString("date");
        url = searchData.optString("url");
        summary = searchData.optString("summary");
        language = searchData.optString("language");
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
        return url;
    }

    /**
     * Returns the "date" text exactly as the JSON supplied it, with no parsing or reformatting.
     */
    public String getDate() {
        return date;
    }

    public String getLanguage() {
        return language;
    }
}
