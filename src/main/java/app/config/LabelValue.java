/*
 * Holds one label/value pair parsed from JSON, such as one row of opening hours; absent keys read
 * as empty strings.
 */
package app.config;

import org.json.JSONObject;

public class LabelValue {
    private String label;
    private String value;

    public LabelValue(JSONObject json) {
        label = json.optString("label");
        value = json.optString("value");
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
