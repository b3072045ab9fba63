/*
 * Supplies the pages of a tabbed record screen, one page per title in the given list, in list
 * order. getItem matches the title at a position against five localized tab names and builds the
 * matching fragment, handing each one the same record. A title that matches none of them yields
 * null. The tab count and page titles come straight from the list.
 */
package app.records.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.citations.HoldingsFragment;
import app.citations.NovelistFragment;
import app.citations.RecordActionsFragment;
import app.citations.RecordDetailsFragment;
import app.citations.ReviewsFragment;
import app.config.BaseRecord;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.List;

public class RecordTabsAdapter extends FragmentPagerAdapter {
        private BaseRecord record;

        private List<String> tabTitles;

        /**
         * The tab names are read from string resources once, when the class is first loaded, so
         * StacksApp.getInstance() must already be available by then. The titles passed to the
         * constructor must be these same localized strings for any tab to match.
         */
        public static final String detailsTab = StacksApp.getInstance().getString(R.string.RECORD_TAB_DETAILS);
        public static final String locateTab  = StacksApp.getInstance().getString(R.string.RECORD_TAB_LOCATE);
        public static final String reviewsTab = StacksApp.getInstance().getString(R.string.RECORD_TAB_REVIEWS);
        public static final String relatedTab = StacksApp.getInstance().getString(R.string.RECORD_TAB_RELATED);
        public static final String novelistTab = StacksApp.getInstance().getString(R.string.RECORD_TAB_NOVELIST);

        public RecordTabsAdapter(FragmentManager fragmentManager, List<String> tabs, BaseRecord record) {
            super(fragmentManager);
            tabTitles = tabs;
            this.record = record;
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
            // Titles are compared by exact string equality, so a title with any other wording or
            // casing gets no fragment.
            String tabTitle = tabTitles.get(position);

            if (tabTitle.equals(detailsTab)) {
                RecordDetailsFragment detailsFragment = new RecordDetailsFragment();
                detailsFragment.setItem(record);
                return detailsFragment;
            }

            // The related tab is served by RecordActionsFragment.
            if (tabTitle.equals(relatedTab)) {
                RecordActionsFragment actionsFragment = new RecordActionsFragment();
                actionsFragment.setRecord(record);
                return actionsFragment;
            }

            if (tabTitle.equals(reviewsTab)) {
                ReviewsFragment reviewsFragment = new ReviewsFragment();
                reviewsFragment.setReviewSource(record);
                return reviewsFragment;
            }

            if (tabTitle.equals(locateTab)) {
                HoldingsFragment holdingsFragment = new HoldingsFragment();
                holdingsFragment.setRecord(record);
                return holdingsFragment;
            }

            if (tabTitle.equals(novelistTab)) {
                // NovelistFragment receives its record through its constructor rather than a
                // setter.
                return new NovelistFragment(record);
            }

            return null;
        }

}
