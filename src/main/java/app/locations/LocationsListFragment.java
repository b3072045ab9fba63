/*
 * Lists the configured library locations in an expandable list. onCreateView inflates the layout
 * and hands LocationsConfig.getItems() to a LocationsListAdapter. It logs an analytics event for
 * the screen and for each group expanded. It opens the first group when the list is not empty.
 */
package app.locations;

import app.init.AnalyticsEvents;
import app.init.LocationsConfig;
import app.records.ui.LocationsListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

public class LocationsListFragment extends Fragment {

    private ExpandableListView locationsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("LocationsList");

        View view = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_locations_expandable_list, container, false);

        // Show all the locations in a list
        locationsList = (ExpandableListView) view.findViewById(com.stacksdiscovery.jplib.R.id.locations_list_view);
        locationsList.setAdapter(new LocationsListAdapter(getActivity(), LocationsConfig.getItems()));

        // Track when a location is viewed
        locationsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Looks up the name by position in LocationsConfig.getItems(), the same list given
                // to the adapter, so group positions must match list indices.
                AnalyticsEvents.trackLocationViewed(LocationsConfig.getItems().get(groupPosition).getName());
            }
        });

        // Open up the first location automatically
        if (LocationsConfig.getItems().size() > 0) {
            locationsList.expandGroup(0);
        }

        return view;
    }
}
