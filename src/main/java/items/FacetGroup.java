package items;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ItemList;

/**
 * One filter of a content list ("filters" in the *_native settings): an id, a label shown as the
 * group's name, and its options from "values" [{id, label}].
 */
public class FacetGroup extends ItemList<Object> {

    public FacetGroup(String name, String id) {
        super(name, id);
    }

    public FacetGroup(JSONObject filter) {
        // optString gives "" for a missing label or id, so such a filter still builds.
        super(filter.optString("label"), filter.optString("id"));
        JSONArray values = filter.optJSONArray("values");
        // A filter without "values" gives a group with no options; entries that are not objects
        // are skipped.
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.optJSONObject(i);
                if (value != null) {
                    addItem(new FacetOption(value.optString("id"), value.optString("label")));
                }
            }
        }
    }
}
