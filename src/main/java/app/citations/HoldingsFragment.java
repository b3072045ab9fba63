/*
 * Shows a record's library holdings in an expandable list, with a progress bar while loading and a
 * label when the list is empty. onCreateView binds the views, sets an empty adapter, picks the
 * record and starts the load through ResourceTypeRouter, with this fragment as the callback.
 * onBibHoldings hides the progress bar and rebuilds the list from the result. onBibHoldingsError
 * only hides the progress bar, so the empty list from onCreateView stays in place.
 */
package app.citations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.BaseRecord;
import app.init.AnalyticsEvents;
import app.init.ResourceTypeRouter;
import app.records.ui.HoldingsExpandableAdapter;
import callbacks.BibHoldingsCallback;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

public class HoldingsFragment extends Fragment implements BibHoldingsCallback {
    private ExpandableListView holdingsList;
    private ProgressBar holdingsProgress;
    private BaseRecord record;
    private TextView noHoldingsLabel;

    /**
     * A new adapter replaces the old one on each call. An empty list hides the list view and shows
     * the label; otherwise the list is shown and the label is hidden.
     */
    private void showHoldings(List<Object> holdings) {
        HoldingsExpandableAdapter adapter = new HoldingsExpandableAdapter(this.getActivity(), holdings);
        holdingsList.setAdapter(adapter);

        if(holdings.size() == 0) {
            holdingsList.setVisibility(View.INVISIBLE);
            noHoldingsLabel.setVisibility(View.VISIBLE);
        } else {
            holdingsList.setVisibility(View.VISIBLE);
            // This line is reached only when the list has at least one group, so group 0 exists
            // and opens expanded.
            holdingsList.expandGroup(0);
            noHoldingsLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void loadHoldings() {
        // The progress bar stays visible until onBibHoldings or onBibHoldingsError hides it.
        holdingsProgress.setVisibility(View.VISIBLE);
        ResourceTypeRouter.loadRecordInfo(this.record, this);
    }

    @Override
    public void onBibHoldings(List<Object> holdings) {
        holdingsProgress.setVisibility(View.GONE);
        showHoldings(holdings);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Record Holdings");

        final View view = inflater.inflate(R.layout.fragment_record_library_holdings_list, container, false);

        holdingsProgress = (ProgressBar) view.findViewById(R.id.holdings_progress);

        holdingsList = (ExpandableListView) view.findViewById(R.id.holdings_list_view);
        // The list gets an empty adapter at once, so it has one before any result arrives.
        HoldingsExpandableAdapter adapter = new HoldingsExpandableAdapter(this.getActivity(), new ArrayList<Object>());
        holdingsList.setAdapter(adapter);
        noHoldingsLabel = (TextView) view.findViewById(R.id.no_holdings_label);
        // Loading starts from onCreateView, so setRecord must be called before the view is
        // created; made again by the system, the fragment takes the record the tabs show.
        if (this.record == null) {
            this.record = ResourceTypeRouter.currentItem;
        }
        loadHoldings();

        return view;
    }

    @Override
    public void onBibHoldingsError(String error) {
        holdingsProgress.setVisibility(View.GONE);
    }

    public void setRecord(BaseRecord record) {
        this.record = record;
    }
}
