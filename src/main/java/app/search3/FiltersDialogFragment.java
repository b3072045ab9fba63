/*
 * Shows a modal dialog with an expandable list of facet groups and a scrolling text summary of the
 * filters already applied, reading both from the FilterData the host assigns to filterData. The
 * FiltersListener given to newInstance is passed to FacetsAdapter and also receives this dialog's
 * own events: a facet value tap, Cancel and Clear. filterData must be set before the view is
 * created, because onCreateView and the child click handler read it without a null check. Each
 * facet tap and each Clear is logged through AnalyticsEvents before the listener is called.
 */
package app.search3;

import app.config.FacetValueBase;
import app.config.ItemList;
import app.init.AnalyticsEvents;
import app.records.ui.FacetsAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A simple Modal Dialog to get Filters information
 */
public class FiltersDialogFragment extends androidx.fragment.app.DialogFragment {
    ExpandableListView facetsListView;
    BaseExpandableListAdapter facetsAdapter;
    Button cancelButton;
    Button clearButton;

    TextView filterView;


    /**
     * Assigned only in newInstance; the button and child click handlers call it without a null
     * check.
     */
    FiltersListener listener;

    public FilterData filterData;

    public interface FilterData {
        List<Map<String,String>> getAppliedFilters();
        List<Object> getFacetGroups();
    }

    public static FiltersDialogFragment newInstance(FiltersListener listener) {

        FiltersDialogFragment frag = new FiltersDialogFragment();
        frag.listener = listener;
        return frag;

    }


    /**
     * Prepends one "key : value" line per non-empty entry, so the text comes out in reverse list
     * order: [{Format: Book}, {Language: French}] gives "Language : French\nFormat : Book\n". The
     * view's height becomes 0 for an empty list and a fixed 200 pixels otherwise, even when every
     * value is blank.
     */
    private void updateFilterText() {
        List<Map<String,String>> filterList = filterData.getAppliedFilters();
        if (filterList.size() == 0) {
            filterView.getLayoutParams().height = 0;
        } else {
            filterView.getLayoutParams().height = 200;
        }
        String filterText = "";
        for (Map<String,String> filter: filterList) {
            for (String filterKey: filter.keySet()) {
                String filterValue = filter.get(filterKey);
                if (filterValue != null && !filterValue.equals("")) {
                    filterText = filterKey + " : " + filterValue + "\n" + filterText;
                }
            }
        }
        filterView.setText(filterText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("FiltersModal");

        View v = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_filters_dialog, container, false);

        facetsListView = (ExpandableListView) v.findViewById(com.stacksdiscovery.jplib.R.id.eds_facets_list_view);
        facetsAdapter = new FacetsAdapter(getActivity(), filterData.getFacetGroups(), listener);

        facetsListView.setAdapter(facetsAdapter);

        // The group is cast to ItemList and the value to FacetValueBase, so getFacetGroups must
        // hold those types at the positions the adapter shows. Returning true marks the click as
        // handled.
        facetsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
           @Override
           public boolean onChildClick(ExpandableListView expandableListView, View view, int facetGroupPosition, int facetValuePosition, long l) {

               facetsAdapter.notifyDataSetChanged();
               ItemList facetGroup = (ItemList) filterData.getFacetGroups().get(facetGroupPosition);
               FacetValueBase facetValue = (FacetValueBase) facetGroup.getItems().get(facetValuePosition);
               AnalyticsEvents.trackFilter(facetGroup.getName(), facetValue.getValue());
               listener.onChildSelected(facetGroupPosition, facetValuePosition);
               return true;
           }
        });

        cancelButton = (Button) v.findViewById(com.stacksdiscovery.jplib.R.id.eds_cancel_filter_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });

        clearButton = (Button) v.findViewById(com.stacksdiscovery.jplib.R.id.eds_clear_filters_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.trackClearFilters();
                listener.clearFilters();

            }
        });

        filterView = v.findViewById(com.stacksdiscovery.jplib.R.id.filter_view);
        // Lets the fixed-height summary scroll when it has more lines than fit.
        filterView.setMovementMethod(new android.text.method.ScrollingMovementMethod());
        // Runs only after filterView has been found, because updateFilterText both resizes and
        // fills that view.
        updateFilterText();

        return v;
    }




    /**
     * Callbacks to the host. This dialog itself calls onChildSelected, onCancel and clearFilters;
     * the same object is also handed to FacetsAdapter.
     */
    public interface FiltersListener {
        void onApply();
        void onDateRangeChanged(Calendar startDate, Calendar endDate);

        /*
        one of the facet configuration values has been selected
         */
        void onChildSelected(int facetGroup, int facetValue);
        void onCancel();
        void clearFilters();
        void onFacetChanged(String facet, String value);
    }
}
