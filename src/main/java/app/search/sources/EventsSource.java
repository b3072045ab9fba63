/*
 * Keeps the filter state for the events search, including a date range, and runs searches with it.
 * parseFilters turns the server's groups into FacetGroups, replacing the event date group with a
 * single date-picker option and expanding the order group. selectOption and selectDateRange record
 * a choice, set the selections and the shared base URL on the request, and call refresh to send
 * it. Unlike the other sources, the group list and the applied-filter list belong to the instance.
 * Labels, selections and the date-range list are static.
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

public class EventsSource implements FiltersDialogFragment.FilterData {
    /**
     * Display list for the applied filters. It holds a "Date" label map for each call to
     * selectDateRange and, added once, the shared labels map from applyFilter.
     */
    private  List<Map<String, String>> options = new ArrayList<>();
    private  List<Object> filters = new ArrayList<>();

    /**
     * Holds each date range chosen since the last reset as a date_start/date_end map. The same
     * list object is stored under "event_date" in selections.
     */
    private static final List<Map<String, String>> sharedOptions = new ArrayList<>();
    private static EventsSource instance = new EventsSource();
    private final SearchRequest request;
    private final SearchController controller;
    static Map<String, String> labels = new HashMap<>();
    static Map<String, Object> selections = new HashMap<>();

    public EventsSource() {
        request = new SearchRequest(RoomItem.SectionType.EVENTS);
        controller = new SearchController(RoomItem.SectionType.EVENTS, new EventsParser());
    }

    public static void setWebConfig(String query) {
    }

    public static synchronized EventsSource getInstance() {
        if (instance == null) {
            instance = new EventsSource();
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


    public void parseFilters(JSONObject response) {
        EventsSource.this.filters.clear();
        try {
            JSONArray filters = response.getJSONArray("filters");
            for(int f=0; f < filters.length(); f++) {
                FacetGroup g = new FacetGroup(filters.optJSONObject(f));
                // override the filter.
                JSONObject obj = null;
                // Matched by group id. The server's own options are dropped and replaced by one
                // option of type DATE.
                if(g.getId().equalsIgnoreCase("event_date")){
                    FacetGroup g2 = new FacetGroup("Event Date", "event_date");
                    FacetOption o = new FacetOption("event_date", "Event Date", FacetOption.Type.DATE);
                    g2.addItem(o);
                    EventsSource.this.filters.add(g2);
                   continue;
                }
                // Each field is paired with each value, and the ids and labels are joined with " -
                // ", as in the other sources.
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

                    EventsSource.this.filters.add(g);
                    continue;
                }
                EventsSource.this.filters.add(g);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset(FacetListener facetListener) {
        labels.clear();
        sharedOptions.clear();
        options.clear();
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
     * Dates are formatted as year-month-day in the default locale and time zone. Ranges are
     * appended, not replaced. So two calls before a reset put two maps in the list sent under
     * event_date and two Date labels in options.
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
        sharedOptions.add(map);
        Map<String, String> label = new HashMap<>();
        label.put("Date", fromStr + " to " + toStr);
        EventsSource.this.options.add(label);
        selections.put("event_date", sharedOptions);
        request.setParams(getSelections());
        request.setBaseUrl(SharedValue.instance().getValue());
        refresh(facetListener);
    }

    /**
     * Follows the same reset-and-send steps as the other sources. The listener is set only on the
     * request, which becomes the search state once it is passed in.
     */
    public void refresh(FacetListener facetListener) {
        String query = request.getQuery();
        request.reset();
        request.setQuery(query);
        request.setListener(facetListener);
        controller.setSearchState(request);
        controller.runSearch();
    }

    public void applyFilter(FacetGroup group, FacetOption option) {
        EventsSource.this.labels.put(group.getName(), option.getLabel());
        EventsSource.this.selections.put(group.getId(), option.getId());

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

        // The || short-circuits, so get(0) is reached only when the first test fails. When options
        // holds only a Date label, the labels map is appended as the second entry. Once both are
        // present, no more are added.
        if( (group.getName() != null && options.size() == 0) || (options.get(0).containsKey("Date") && options.size() == 1)){
            options.add(labels);
        }

    }
}
