/*
 * Builds the tab pager for the record held in ResourceTypeRouter.currentItem. Details is always
 * the first tab, and after it comes one tab for each enabled setting, in a fixed order. The tab
 * names go to RecordTabsAdapter, which supplies the ViewPager's pages, and the TabLayout takes its
 * tabs from that pager.
 */
package app.citations;

import app.config.AppConfig;
import app.init.AppInitializer;
import app.init.ResourceTypeRouter;
import app.records.ui.RecordTabsAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

// A container for the tabs that pertain to a single record:
//      Details, plus the tabs enabled in the app settings

public class RecordTabsFragment extends Fragment {
    ViewPager pager;
    TabLayout tabs;

    public static RecordTabsFragment newInstance() {
        return new RecordTabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_tabs, container, false);

        pager = (ViewPager)v.findViewById(R.id.record_view_pager);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        pager.setOffscreenPageLimit(3);
        // The order of the additions below is the tab order; for example, with holdings and
        // reviews enabled the tabs are Details, then locate, then reviews.
        List<String> tabNames = new ArrayList<String>();
        tabNames.add(RecordTabsAdapter.detailsTab);
        if (AppInitializer.getAppSettings().isHoldingsEnabled())
            tabNames.add(RecordTabsAdapter.locateTab);
        if (AppInitializer.getAppSettings().showReviewsTab())
            tabNames.add(RecordTabsAdapter.reviewsTab);
        if (AppInitializer.getAppSettings().showRelatedTab())
            tabNames.add(RecordTabsAdapter.relatedTab);
        AppInitializer.getAppSettings();
        if (AppConfig.isRelatedEnabled())
            tabNames.add(RecordTabsAdapter.novelistTab);

        // Only set up the pages when there is a current item
        if (ResourceTypeRouter.currentItem != null) {
            RecordTabsAdapter adapter = new RecordTabsAdapter(getChildFragmentManager(), tabNames, ResourceTypeRouter.currentItem);
            // The child fragment manager ties the page fragments to this fragment's lifecycle
            // rather than to the activity's.
            pager.setAdapter(adapter);
        }

        tabs = (TabLayout)v.findViewById(R.id.record_tab_layout);
        // Without an adapter, because there is no current item, the pager has no pages for the tab
        // bar to show.
        tabs.setupWithViewPager(pager);
        // do not show tab bar for eResources records.
        if (ResourceTypeRouter.getCurrentType().equals("eResources"))
            tabs.setVisibility(View.GONE);
        // With only Details present, a one-tab bar would add nothing, so it is hidden as for
        // eResources records.
        if (tabNames.size() < 2 )
            tabs.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroyView() {
        pager.destroyDrawingCache();
        super.onDestroyView();
    }
}
