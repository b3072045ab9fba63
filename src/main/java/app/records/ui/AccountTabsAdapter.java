package app.records.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.account3.AccountDetailsFragment;
import app.account3.AccountFeesFragment;
import app.account3.AccountReadingHistoryFragment;
import app.account3.HoldsFragment;
import app.account3.ItemsOutFragment;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * Pager adapter for the account tabs; the title string itself selects which fragment is created,
 * so titles passed in must match the tab constants below. The ebook flag goes to every tab, which
 * then talks to the e-book back end instead of the ILS.
 */
public class AccountTabsAdapter extends FragmentPagerAdapter {
        /**
         * List order is tab order, and its size is the tab count.
         */
        private List<String> tabTitles;

        /**
         * Handed unchanged, possibly null, to every tab fragment.
         */
        private Boolean ebookAccount;

        /**
         * Resolved once at class load from the app's resources, like the record tab titles.
         */
        public static final String FIRST_TAB_TITLE = StacksApp.getInstance().getString(R.string.ACCOUNT_TAB_DETAILS);
        /**
         * Read from the app's strings when the class loads. The application instance must exist by
         * then, and the titles keep that moment's language.
         */
        public static final String SECOND_TAB_TITLE = StacksApp.getInstance().getString(R.string.ACCOUNT_TAB_ITEMS_OUT);
        public static final String THIRD_TAB_TITLE = StacksApp.getInstance().getString(R.string.ACCOUNT_TAB_HOLDS);
        public static final String FOURTH_TAB_TITLE = StacksApp.getInstance().getString(R.string.ACCOUNT_TAB_FEES);
        public static final String FIFTH_TAB_TITLE = StacksApp.getInstance().getString(R.string.ACCOUNT_TAB_HISTORY);

        public AccountTabsAdapter(FragmentManager fragmentManager, List<String> tabs, Boolean ebookAccount) {
            super(fragmentManager);
            tabTitles = tabs;
            this.ebookAccount = ebookAccount;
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
            // Exact, case-sensitive match against the constants. A title resolved in another
            // language creates no fragment.
            String tabTitle = tabTitles.get(position);

            if (tabTitle.equals(FIRST_TAB_TITLE)) {
                return AccountDetailsFragment.newInstance(ebookAccount);
            }

            if (tabTitle.equals(SECOND_TAB_TITLE)) {
                return ItemsOutFragment.newInstance(ebookAccount);
            }

            if (tabTitle.equals(THIRD_TAB_TITLE)) {
                return HoldsFragment.newInstance(ebookAccount);
            }

            if (tabTitle.equals(FOURTH_TAB_TITLE)) {
                return AccountFeesFragment.newInstance(ebookAccount);
            }

            if (tabTitle.equals(FIFTH_TAB_TITLE)) {
                return AccountReadingHistoryFragment.newInstance(ebookAccount);
            }

            // Reached for any unrecognized title; callers pass only the five constants.
            return null;
        }

}
