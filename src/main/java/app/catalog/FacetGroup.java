/*
 * A named facet group whose values come from the "policyInfo" array of a JSON payload, one
 * FacetValue per entry.
 */
package app.catalog;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ItemList;
import util.JsonUtils;

public class FacetGroup extends ItemList<FacetValue> {
    public FacetGroup(String name, String id) {
        super(name, id);
    }

    public FacetGroup(String name, String id, Bundle data) {
        super(name, id);
        // With no bundle the group keeps the item list set up by ItemList.
        if (data == null) {
            return;
        }

        JSONObject response = JsonUtils.toJsonObject(data.getString("Payload"));
        // If the payload contains a "faultResponse", no values are added.
        JSONObject fault = response.optJSONObject("faultResponse");
        if (fault != null) {
            return;
        }

        JSONArray policies = response.optJSONArray("policyInfo");
        if (policies != null) {
            for (int i = 0; i < policies.length(); i++) {
                FacetValue facetItem = new FacetValue(policies.optJSONObject(i));
                items.add(facetItem);
            }
        }
    }

    /**
     * Replaces the values with the caller's list itself, not a copy.
     */
    public void setPolicies(List<FacetValue> policies) {
        this.items = policies;
    }
}
