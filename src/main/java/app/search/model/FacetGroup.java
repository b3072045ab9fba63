/*
 * Represents one named facet group as an ItemList of FacetValue entries. One constructor starts an
 * empty, not-loaded group that callers fill through addFacet. The other builds the group from a
 * JSON object's AvailableFacetValues and sorts it. getCount sums the per-value counts, and
 * isLoaded reports whether the JSON constructor built the group.
 */
package app.search.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ItemList;

public class FacetGroup extends ItemList {

    private String id;
    private String label;

    private List<Object> facets;
    private boolean loaded = false;

    public FacetGroup(String label, String id) {
        facets = new ArrayList<>();

        loaded = false;
        this.id = id;
        this.label = label;
    }

    public FacetGroup(JSONObject facet) {
        facets = new ArrayList<>();

        loaded = false;
        id = facet.optString("Id");
        label = facet.optString("Label");
        JSONArray items = facet.optJSONArray("AvailableFacetValues");
        if(items != null) {
            for(int i = 0; i < items.length(); i++) {
                FacetValue f = new FacetValue((JSONObject)items.opt(i));
                facets.add(f);
            }
            // Sorting uses FacetValue.compareTo, so values end up in case-insensitive order of
            // display text, e.g. "apple", "Banana", "cherry". Facets added later through addFacet
            // are appended without resorting.
            Collections.sort(facets, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((FacetValue)o1).compareTo((FacetValue)o2);
                }
            });
        }
        // loaded is set even when AvailableFacetValues is absent, so a JSON-built group with no
        // values still reports as loaded.
        loaded = true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public List<Object> getItems() {
        return facets;
    }

    @Override
    public int getCount() {
        // Each entry is cast to FacetValue, so every item in the list must be one. Values with
        // counts 3 and 4 give 7.
        int total = 0;
        for(int i = 0; i < facets.size(); i++) {
            total += ((FacetValue)facets.get(i)).getCount();
        }
        return total;
    }

    public void addFacet(FacetValue f) {
        facets.add(f);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
