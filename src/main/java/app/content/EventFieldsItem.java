/*
 * Builds an event search hit from JSON: title, URL, summary and language as plain strings, plus a
 * flat list of the non-empty labels and values from the optional "fields" array. The URL is
 * checked once in the constructor and may end up null.
 */
package app.content;

import java.util.ArrayList;
import java.util.List;

import items.RoomItem;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFieldsItem extends RoomItem {

    private String title = "";
    private String url = "";
    private String summary = "";
    private String language = "";
    private List<Object> fieldValues = new ArrayList<Object>();

    public EventFieldsItem(JSONObject jsonData) {
        SectionType sectionType = SectionType.EVENTS;
        title = jsonData.optString("title");
        String startTime = jsonData.optString("date");
        url = jsonData.optString("url");
        summary = jsonData.optString("summary");
        language = jsonData.optString("language");
        // A missing or non-array "fields" key yields null here, which leaves fieldValues as the
        // empty list.
        JSONArray fields = jsonData.optJSONArray("fields");
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject fieldPair = fields.optJSONObject(i);
                // Label and value are added separately and only when non-empty, so pairs do not
                // reliably alternate: [{label "Room", value "101"}, {label "", value "Free"}]
                // gives ["Room", "101", "Free"].
                if(!fieldPair.optString("label").isEmpty()) {
                    fieldValues.add(fieldPair.optString("label"));
                }
                if(!fieldPair.optString("value").isEmpty()) {
                    fieldValues.add(fieldPair.optString("value"));
                }
            }
        }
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

    public String getLanguage() {
        return language;
    }
}
