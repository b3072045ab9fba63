package app.catalog;

import org.json.JSONObject;

import app.config.FacetValueBase;

/**
 * One e-book facet option: the label shown to the user (getValue, getDisplayValue) and the id sent
 * in the search query (getId). Options read from JSON take "name" as the label and "id" as the id.
 * The service reports no counts, so getCount is always 0.
 */
public class FacetValue extends FacetValueBase {
    private String value;
    private String id;
    private boolean selected;

    public FacetValue(String value, String id, boolean selected) {
        this.value = value;
        this.id = id;
        this.selected = selected;
    }

    public FacetValue(JSONObject facet) {
        // A missing "id" gives "" rather than null.
        id = facet.optString("id");
        // Without a "name" the id is shown as the label.
        value = facet.optString("name", id);
        selected = false;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDisplayValue() {
        return value;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
