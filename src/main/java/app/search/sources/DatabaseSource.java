/*
 * Keeps the filter state for the databases search and runs searches with it. parseFilters fills
 * the static group list from a server response. selectOption looks up a group and an option by
 * index, records the choice through applyFilter, copies the selections onto its request and calls
 * refresh. refresh hands the request to the controller as the search state and runs the search.
 * Groups, selections, labels and applied filters are all static, so every instance sees the same
 * values; reset empties all but the groups and searches again.
 */
package app.search.sources;

import app.callback.FacetListener;
import app.search3.FiltersDialogFragment;
import app.content.SearchRequest;
import items.EventsParser;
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

public class DatabaseSource implements FiltersDialogFragment.FilterData {
    private static final List<Object> filters = new ArrayList<>();
    private static final List<Map<String, String>> options = new ArrayList<>();

    private static DatabaseSource instance = new DatabaseSource();
    private final SearchRequest request;
    private final SearchController controller;
    /**
     * Maps each group id to the chosen option id. The one exception is "order", whose value
     * applyFilter replaces with a one-entry sort map. The whole map goes to the request as its
     * params.
     */
    static Map<String, Object> selections = new HashMap<>();
    /**
     * Maps each group name to the chosen option label; this same map object is what
     * getAppliedFilters shows.
     */
    static Map<String, String> labels = new HashMap<>();

    public DatabaseSource() {
        request = new SearchRequest(RoomItem.SectionType.DATABASES);
        controller = new SearchController(RoomItem.SectionType.DATABASES, new EventsParser());
    }

    public void reset(FacetListener facetListener) {
        options.clear();
        selections.clear();
        labels.clear();
        refresh(facetListener);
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
     * Replaces the groups with one FacetGroup per entry in "filters". A JSONException stops the
     * loop and keeps the groups added so far.
     */
    static public void parseFilters(JSONObject response) {
        DatabaseSource.filters.clear();
        try {
            JSONArray filters = response.getJSONArray("filters");
            for(int f=0; f < filters.length(); f++) {
                FacetGroup g = new FacetGroup(filters.optJSONObject(f));
                // override the filter.
                JSONObject obj = null;
                // The order group is rebuilt as the cross product of its fields and values. For
                // example, fields title and date with values asc and desc give four options, the
                // first with id "title - asc" and a label joined the same way.
                if(g.getId().equalsIgnoreCase("order")){
                     g = new FacetGroup("Order By", "order");
                    obj = filters.optJSONObject(f);
                    JSONArray fields = obj.optJSONArray("fields");
                    JSONArray values = obj.getJSONArray("values");
                    for(int i=0; i < fields.length(); i++){
                        for(int j=0; j < values.length(); j++){
                            String id = fields.optJSONObject(i).optString("id") + " - " + values.optJSONObject(j).optString("id");
                            String label = fields.optJSONObject(i).optString("label") + " - " + values.optJSONObject(j).optString("label");
                            g.addItem(new FacetOption(id, label));
                        }
                    }

                    DatabaseSource.filters.add(g);
                    continue;
                }
                DatabaseSource.filters.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized DatabaseSource getInstance() {
        if (instance == null) {
            instance = new DatabaseSource();
        }
        return instance;
    }

    /**
     * The query is passed in because this source, unlike the others, sets it on its request before
     * refreshing.
     */
    public void selectOption(String query, int groupIdx, int optionIdx, FacetListener facetListener) {
        FacetGroup group = (FacetGroup)filters.get(groupIdx);
        FacetOption option = (FacetOption)group.getItems().get(optionIdx);
        applyFilter(group, option);
        request.setParams(getSelections());
        request.setBaseUrl(SharedValue.instance().getValue());
        request.setQuery(query);
        refresh(facetListener);
    }

    /**
     * The query is read before the reset and set back after it, so it survives the reset. The
     * request then becomes the controller's search state, which is static in SearchController and
     * so shared with every controller.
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
     * The option id is first stored under the group id. For the order group it is then turned into
     * a sort map that replaces that string: "date - desc" gives {date: desc}, and an id matching
     * none of the four cases leaves an empty map.
     */
    public void applyFilter(FacetGroup group, FacetOption option) {
        labels.put(group.getName(), option.getLabel());
        selections.put(group.getId(), option.getId());

        Map<String, String> sort = new HashMap<>();
        if(group.getName().equalsIgnoreCase("Order by")){
            if(option.getId().contains("title") && option.getId().contains("asc")){
                sort.put("title", "asc");
            }else if(option.getId().contains("title") && option.getId().contains("desc")){
                sort.put("title", "desc");
            }else if(option.getId().contains("date") && option.getId().contains("asc")){
                sort.put("date", "asc");
            }else if(option.getId().contains("date") && option.getId().contains("desc")){
                sort.put("date", "desc");
            }
            selections.put("order", sort);
        }

        // labels is added only while the list is empty, so later picks update that same single
        // entry.
        if(group.getName() != null && options.size() == 0){
            options.add(labels);
        }

    }

}
