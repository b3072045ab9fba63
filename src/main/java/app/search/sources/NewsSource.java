/*
 * Keeps the filter state for the news search, including a publication date range, and runs
 * searches with it. parseFilters turns the server's groups into FacetGroups, replacing the
 * publication date group with a single date-picker option and expanding the order group.
 * selectOption and selectDateRange record a choice, set the selections and the shared base URL on
 * the request, and call refresh. The roles are the reverse of the events source: here options
 * holds the date-range maps sent to the server, and sharedOptions holds the labels that
 * getAppliedFilters shows.
 */
package app.search.sources;

import app.callback.FacetListener;
import app.search3.FiltersDialogFragment;
import app.content.SearchRequest;
import items.FacetGroup;
import items.FacetOption;
import items.NewsParser;
import items.RoomItem;
import singleton.SharedValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSource implements FiltersDialogFragment.FilterData {
    private static final List<Object> filters = new ArrayList<>();
    /**
     * Display list of "Date" labels from selectDateRange plus, added once, the shared labels map
     * from applyFilter.
     */
    static  List<Map<String, String>> sharedOptions = new ArrayList<>();
    /**
     * Holds every date range chosen since the last reset as a date_start/date_end map, and is
     * stored under "publication_date" in selections. It is an instance field, so only the instance
     * from getInstance holds these ranges.
     */
    private List<Map<String, String>> options = new ArrayList<>();
    private static NewsSource instance = new NewsSource();
    private final SearchRequest request;
    private final SearchController controller;
    static Map<String, String> labels = new HashMap<>();
    static Map<String, Object> selections = new HashMap<>();

    public NewsSource() {
        new ArrayList<>();
        request = new SearchRequest(RoomItem.SectionType.NEWS);
        controller = new SearchController(RoomItem.SectionType.NEWS, new NewsParser());
    }

    public static void setWebConfig(String query) {
    }
    public static synchronized NewsSource getInstance() {
        if (instance == null) {
            instance = new NewsSource();
        }
        return instance;
    }


    // filter management.
    @Override
    public List<Map<String, String>> getAppliedFilters() {
        return sharedOptions;
    }

    @Override
    public List<Object> getFacetGroups() {
        return filters;
    }
    public Map<String, Object> getSelections() { return selections; }

    public void reset(FacetListener facetListener) {
        labels.clear();
        options.clear();
        sharedOptions.clear();
        selections.clear();
        refresh(facetListener);
    }

    public void selectOption(int groupIdx, int optionIdx, FacetListener facetListener) {
        FacetGroup group = (FacetGroup)filters.get(groupIdx);
        FacetOption option = (FacetOption)group.getItems().get(optionIdx);
        applyFilter(group, option);
        request.setParams(getSelections());
        request.setBaseUrl(SharedValue.instance().getValue());
        refresh(facetListener);
    }

    /**
     * Each call appends one range and one label without removing earlier ones, so both lists grow
     * until reset.
     */
    public void selectDateRange(Calendar startDate, Calendar endDate, FacetListener facetListener) {
        Date from = startDate.getTime();
        Date to = endDate.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String fromStr = format.format(from);
        String toStr = format.format(to);
        Map<String, String> map = new HashMap<>();
        map.put("date_start", fromStr);
        map.put("date_end", toStr);
        options.add(map);
        Map<String, String> label = new HashMap<>();
        label.put("Date", fromStr + " to " + toStr);
        sharedOptions.add(label);
        selections.put("publication_date", options);
        request.setParams(getSelections());
        request.setBaseUrl(SharedValue.instance().getValue());
        refresh(facetListener);
    }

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
     * The option id first goes under the group id. For the order group it is then replaced by a
     * sort map; for example, "title - asc" gives {title: asc}.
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

        // The || short-circuits, so get(0) is reached only when the first test fails. After one
        // date range, the labels map joins as the second entry. After that no more are added, and
        // later picks update that same map.
        if( (group.getName() != null && sharedOptions.size() == 0) || (sharedOptions.get(0).containsKey("Date") && sharedOptions.size() == 1)){
            sharedOptions.add(labels);
        }

    }

    static public void parseFilters(JSONObject response) {
        NewsSource.filters.clear();
        try {
            JSONArray filters = response.getJSONArray("filters");
            for(int f=0; f < filters.length(); f++) {
                FacetGroup g = new FacetGroup(filters.optJSONObject(f));
                // override the filter.
                JSONObject obj = null;
                // Matched by group name rather than by id as in the events source, ignoring case.
                // The server's options are dropped for one option of type DATE.
                if(g.getName().equalsIgnoreCase("Publication Date")){
                    FacetGroup g2 = new FacetGroup("Publication Date", "publication_date");
                    FacetOption o = new FacetOption("publication_date", "Publication Date", FacetOption.Type.DATE);
                    g2.addItem(o);
                    NewsSource.filters.add(g2);
                    continue;
                }
                if(g.getId().equalsIgnoreCase("order")){
                    g = new FacetGroup("Order By", "order");
                    obj = filters.optJSONObject(f);
                    JSONArray fields = obj.optJSONArray("fields");
                    // values is required: if it is missing, getJSONArray throws and the catch ends
                    // the parse, keeping the groups added so far.
                    JSONArray values = obj.getJSONArray("values");
                    for(int i=0; i < fields.length(); i++){
                        for(int j=0; j < values.length(); j++){
                            String id = fields.optJSONObject(i).optString("id") + " - " + values.optJSONObject(j).optString("id");
                            String label = fields.optJSONObject(i).optString("label") + " - " + values.optJSONObject(j).optString("label");
                            g.addItem(new FacetOption(id, label));
                        }
                    }
                    NewsSource.filters.add(g);
                    continue;
                }
                NewsSource.filters.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
