/*
 * Builds the account screen's tab strip and pager, choosing which account pages appear from app
 * settings. onCreateView reads the ebook flag from the arguments and picks one of two setup
 * methods, which query the ebook or the library-system visibility settings respectively. Both
 * methods build the title list in a fixed order and hand it, with the flag, to AccountTabsAdapter.
 * They then link the tab layout to the pager and hide the tab strip when fewer than two pages
 * remain.
 */
package app.account3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.stacksdiscovery.jplib.R;

import app.init.AppInitializer;
import app.records.ui.AccountTabsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountTabsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountTabsFragment extends Fragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Set from the arguments in onCreateView before the adapter is built; it stays false when
     * there are no arguments.
     */
    private Boolean ebookAccount = false;



    public AccountTabsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountTabsFragment.
     *
     */

    public static AccountTabsFragment newInstance(Boolean ebookAccount) {
        AccountTabsFragment fragment = new AccountTabsFragment();
        Bundle args = new Bundle();
        args.putBoolean("ebookAccount", ebookAccount);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Titles are added in the order of the FIRST to FIFTH title constants, each only when its
     * ebook setting allows it. For example, with the second and fourth disabled, three titles
     * reach the adapter at positions 0 to 2.
     */
    private View setupEbookTabs(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.account_view_pager);

        List<String> titlesList = new ArrayList<>();

        if(AppInitializer.getAppSettings().canShowEbookPatronDetails()) {
            titlesList.add(AccountTabsAdapter.FIRST_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowEbookPatronCheckout()) {
            titlesList.add(AccountTabsAdapter.SECOND_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowEbookPatronHolds()) {
            titlesList.add(AccountTabsAdapter.THIRD_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowEbookPatronFees()) {
            titlesList.add(AccountTabsAdapter.FOURTH_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowEbookPatronHistory()) {
            titlesList.add(AccountTabsAdapter.FIFTH_TAB_TITLE);
        }

        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        AccountTabsAdapter adapter = new AccountTabsAdapter(getChildFragmentManager(), titlesList, ebookAccount);
        tabLayout = (TabLayout) rootView.findViewById(R.id.account_tab_layout);

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // A single tab needs no tab bar
        if(titlesList.size() < 2) {
            // With zero or one title the strip is hidden; the pager still shows the single page if
            // there is one.
            tabLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Mirrors setupEbookTabs step for step but consults the library-system settings.
     */
    private View setupStandardTabs(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.account_view_pager);

        List<String> titlesList = new ArrayList<>();

        if(AppInitializer.getAppSettings().canShowIlsPatronDetails()) {
            titlesList.add(AccountTabsAdapter.FIRST_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowIlsPatronCheckout()) {
            titlesList.add(AccountTabsAdapter.SECOND_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowIlsPatronHolds()) {
            titlesList.add(AccountTabsAdapter.THIRD_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowIlsPatronFees()) {
            titlesList.add(AccountTabsAdapter.FOURTH_TAB_TITLE);
        }
        if(AppInitializer.getAppSettings().canShowIlsPatronHistory()) {
            titlesList.add(AccountTabsAdapter.FIFTH_TAB_TITLE);
        }

        viewPager.setOffscreenPageLimit(1);

        AccountTabsAdapter adapter = new AccountTabsAdapter(getChildFragmentManager(), titlesList, ebookAccount);

        tabLayout = (TabLayout) rootView.findViewById(R.id.account_tab_layout);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if(titlesList.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        return rootView;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account_tabs, container, false);

        Bundle arguments = getArguments();

        // The assignment stores the flag in the field and tests it in one step. With null
        // arguments the field keeps false and the standard tabs are built.
        if(arguments != null && (ebookAccount = arguments.getBoolean("ebookAccount"))) {
            setupEbookTabs(rootView);
        }
        else {
            setupStandardTabs(rootView);
        }

        return rootView;
    }

}
