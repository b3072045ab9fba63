/*
 * Wraps one citation JSON object as a LabelSource and keeps only its Label and Data strings, each
 * empty when absent. getLabel hands back the Data text and getUrl the Label text.
 */
package app.search.model;

import org.json.JSONObject;

import app.config.LabelSource;

public class Citation extends LabelSource {
    private String label;
    private String data;

    public Citation(JSONObject citation) {
        citation.optString("Id", "");
        label = citation.optString("Label", "");
        citation.optString("SectionLabel", "");
        data = citation.optString("Data", "");
        citation.optString("Caption", "");
    }

    @Override
    public String getLabel() {
        return data;
    }

    @Override
    public String getUrl() {
        return label;
    }
}
