/*
 * Keeps the filter state for the directory search and runs searches with it, as the databases
 * source does but with no group overrides or sort handling. selectOption records the chosen option
 * and copies the selections and the shared base URL onto the request. refresh then sends the
 * request through its controller.
 */
package app.search.sources;

import app.callback.FacetListener;
import app.search3.FiltersDialogFragment;
import app.content.SearchRequest;
import items.DirectoryParser;
import items.FacetGroup;
import items.FacetOption;
import items.RoomItem;
import singleton.SharedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySource implements FiltersDialogFragment.FilterData {
    private static final List<Object> filters = new ArrayList<>();
    static List<Map<String, String>> options = new ArrayList<>();

    private static DirectorySource instance = new DirectorySource();
    private final SearchRequest request;
    private final SearchController controller;
    static Map<String, String> labels = new HashMap<>();
    static Map<String, Object> selections = new HashMap<>();

    public DirectorySource() {
        request = new SearchRequest(RoomItem.SectionType.DIRECTORY);
        controller = new SearchController(RoomItem.SectionType.DIRECTORY, new DirectoryParser());
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public static void setWebConfig(String query) {
    }

    // filter management.

    public static synchronized DirectorySource getInstance() {
        if (instance == null) {
            instance = new DirectorySource();
        }
        return instance;
    }

    @Override
    public List<Map<String, String>> getAppliedFilters() {
        return options;
    }

    @Override
    public List<Object> getFacetGroups() {
        return filters;
    }
    public Map<String, Object> getSelections() { return selections; }


    /**
     * Replaces the groups with every group as parsed, with no overrides.
     */
    public void parseFilters(JSONObject response) {
        DirectorySource.filters.clear();
        try {
            JSONArray filters = response.getJSONArray("filters");
            for(int f=0; f < filters.length(); f++) {
                FacetGroup g = new FacetGroup(filters.optJSONObject(f));
                DirectorySource.filters.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the applied filters and the selections, then searches again.
     */
    public void reset(FacetListener facetListener) {
        options.clear();
        selections.clear();
        refresh(facetListener);
    }
    /**
     * Unlike the databases source, no query is passed in; refresh keeps whatever query the request
     * already holds.
     */
    public void selectOption(int groupIdx, int optionIdx, FacetListener facetListener) {
        FacetGroup group = (FacetGroup)filters.get(groupIdx);
        FacetOption option = (FacetOption)group.getItems().get(optionIdx);
        applyFilter(group, option);
        request.setParams(getSelections());
        request.setBaseUrl(SharedValue.instance().getValue());
        refresh(facetListener);
    }

    /**
     * Resets the request, keeping only its query. It then makes the request the controller's
     * shared search state with the given listener and runs the search.
     */
    public void refresh(FacetListener facetListener) {
        String query = request.getQuery();
        request.reset();
        request.setQuery(query);
        request.setListener(facetListener);
        controller.setSearchState(request);
        controller.getSearchState().setListener(facetListener);
        controller.runSearch();
    }

    /**
     * Each group keeps one choice: a second pick in the same group overwrites both its label and
     * its selection. labels is added to options only once, while the list is empty, so the applied
     * filters show one live map.
     */
    public void applyFilter(FacetGroup group, FacetOption option) {
        labels.put(group.getName(), option.getLabel());
        selections.put(group.getId(), option.getId());
        if(group.getName() != null && options.size() == 0){
            options.add(labels);
        }
    }
}
