/*
 * Turns one record field JSON object into plain strings. It converts the Data HTML to text and,
 * for fields in the URL group, drops any text before the first "http".
 */
package app.search.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One field of a record: getGroup returns the JSON "Group" and getLabel returns the JSON
 * "Label".
 */
public class FieldItem implements Serializable {
    private String data;
    private String label;
    private String group;

    public FieldItem(JSONObject field) {
        // Html.fromHtml strips markup and decodes entities, so data holds plain text from here on.
        data = Html.fromHtml(field.optString("Data")).toString();

        label = field.optString("Label");
        group = field.optString("Group");

        if(group.equals("URL")) {
            data = extractUrl(data);
        }
    }

    private String extractUrl(String text) {
        // Text such as "Online at " followed by an address keeps only the part from "http" onward.
        // Text with no "http" is returned unchanged.
        int httpPos = text.indexOf("http");
        if(httpPos != -1) {
            text = text.substring(httpPos);
        }
        return text;
    }

    public String getData() {
        return data;
    }

    public String getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }
}
