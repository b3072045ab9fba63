/*
 * Hosts a ViewPager with two tabs titled from LocationsPagerAdapter's list and map title
 * constants. onCreateView builds the title list and gives it to the adapter. It then links the
 * TabLayout to the pager so tab taps and swipes stay in step.
 */
package app.locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.records.ui.LocationsPagerAdapter;

public class LocationsTabsFragment extends Fragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    public static LocationsTabsFragment newInstance() {
        LocationsTabsFragment fragment = new LocationsTabsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_locations_tabs, container, false);
        viewPager = (ViewPager)view.findViewById(com.stacksdiscovery.jplib.R.id.locations_view_pager);

        // Setup the tabs
        List<String> titles = new ArrayList<String>();
        // The titles reach the adapter in the order they are added here.
        titles.add(LocationsPagerAdapter.LIST_TAB_TITLE);
        titles.add(LocationsPagerAdapter.MAP_TAB_TITLE);

        // The pager will use the titles as the tab names
        LocationsPagerAdapter pagerAdapter = new LocationsPagerAdapter(getChildFragmentManager(), titles);

        // Add the tabs to the view
        tabLayout = (TabLayout)view.findViewById(com.stacksdiscovery.jplib.R.id.locations_tab_layout);

        // Connect everything up
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the TabLayout finds the adapter when it builds its tabs.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
