/*
 * Builds one page per string in the given title list and uses each string as its page title.
 * getItem chooses the fragment by comparing the title with MAP_TAB_TITLE. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package app.records.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.locations.LocationsListFragment;
import app.locations.LocationsMapFragment;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * Pager of the locations screen: one tab per title, the list tab showing LocationsListFragment and
 * the map tab LocationsMapFragment. Titles are matched against the constants below.
 */
public class LocationsPagerAdapter extends FragmentPagerAdapter {

    /**
     * These titles are read once, when the class is loaded, so they keep the strings current at
     * that moment. The tab list should be built from these constants, so that the equals check in
     * getItem finds the map tab.
     */
    public static final String LIST_TAB_TITLE = StacksApp.getInstance().getString(R.string.LOCATIONS_TAB_LIST);
    public static final String MAP_TAB_TITLE = StacksApp.getInstance().getString(R.string.LOCATIONS_TAB_MAP);

    private List<String> tabTitles;

    public LocationsPagerAdapter(FragmentManager fragmentManager, List<String> tabs) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabTitles = tabs;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Matching is by exact string, so any title other than the map title, including an unknown
        // one, gets the list fragment.
        if (tabTitles.get(position).equals(MAP_TAB_TITLE)) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position,
            // so a new instance here is not created on every swipe.
            return new LocationsMapFragment();
        }
        return new LocationsListFragment();
    }
}
