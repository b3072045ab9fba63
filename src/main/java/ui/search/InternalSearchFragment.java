/*
 * Shows the current search results from ResourceTypeRouter in a list with previous and next
 * buttons. Each button shows the spinner, blocks touches on the whole window, and asks the router
 * for items with this fragment as the ItemsCallback. onItemsLoaded or onNoResults then hides the
 * spinner, lifts the block and rebuilds the adapter from the router's results. Tapping a result
 * that has a URL opens it in a WebPageFragment.
 */
package ui.search;

import app.fragments.WebPageFragment;
import app.init.AnalyticsEvents;
import app.init.ResourceTypeRouter;
import listeners.ItemsCallback;
import app.config.BaseRecord;
import app.adapters.ResultsAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

public class InternalSearchFragment extends Fragment implements ResultsAdapter.ResultClickListener, ItemsCallback {

    private ProgressBar progressBar;
    private TextView headerText;
    private RecyclerView resultsList;
    private ResultsAdapter.ResultClickListener resultListener;

    public InternalSearchFragment() {
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches. Without an activity or window, nothing
     * is set or cleared.
     */
    private void setInputBlocked(Boolean blocked) {
        if(getActivity() == null)
            return;

        final Window window = getActivity().getWindow();

        if(window == null)
            return;

        if(blocked)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void loadNextPage()
    {
        // The spinner and the touch block are both undone in onItemsLoaded or onNoResults, so
        // every fetch must end in one of those callbacks or the screen stays frozen.
        progressBar.setVisibility(View.VISIBLE);
        setInputBlocked(true);
        ResourceTypeRouter.fetchItems(this);
    }

    private void loadPreviousPage()
    {
        progressBar.setVisibility(View.VISIBLE);
        // Asks the router to refresh instead of fetching; the same callbacks end the loading
        // state.
        ResourceTypeRouter.refreshItems(this);
        setInputBlocked(true);
    }

    /**
     * Does nothing once detached, since getActivity is then null. Otherwise it hides the
     * activity's progress dialog and swaps in a web page fragment with the URL in its arguments.
     */
    private void openUrl(String url)
    {
        MainActivity activity = (MainActivity) getActivity();

        if(activity == null) return;
        activity.hideProgressDialog();
        Fragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        activity.replaceFragment(fragment, true);
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the list and header
     * always reflect the router's current results and source label.
     */
    private void refreshResults()
    {
        final String pageHeader = ResourceTypeRouter.getSourceLabel();
        headerText.setText(pageHeader);
        resultsList.setAdapter(new ResultsAdapter(ResourceTypeRouter.getResults(), resultListener));
    }

    @Override
    public void onItemsLoaded()
    {
        refreshResults();
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The listener is held only while attached and cleared in onDetach, so adapters built
        // afterwards get a null listener.
        resultListener = this;
    }

    /**
     * Every click is tracked with the record's format, but only records with a non-empty URL open
     * a page.
     */
    @Override
    public void onResultClick(BaseRecord record)
    {
        AnalyticsEvents.trackFormViewed(record.getFormat());
        if(record.getUrl() != null && !record.getUrl().isEmpty()) {
            openUrl(record.getUrl());
        }
    }

    /**
     * Inflates the layout, wires the two page buttons and fills the list once from the router, so
     * results the router already holds appear before any fetch returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("InternalSearch");
        View view = inflater.inflate(R.layout.fragment_internal_search, container, false);
        progressBar = view.findViewById(R.id.results_progress);
        headerText = view.findViewById(R.id.header_text_view);
        ImageButton btnPrevious = view.findViewById(R.id.previous_result_list);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreviousPage();
            }
        });

        ImageButton btnNext = view.findViewById(R.id.next_result_list);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextPage();
            }
        });

        // Set the adapter
        Context context = view.getContext();
        resultsList = view.findViewById(R.id.list);
        resultsList.setLayoutManager(new LinearLayoutManager(context));
        refreshResults();
        return view;
    }

    /**
     * Undoes the loading state first, then shows the no-results dialog while attached, and
     * rebuilds the list from whatever the router holds.
     */
    @Override
    public void onNoResults(String text)
    {
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);
        if(getActivity() != null)
            ((MainActivity)getActivity()).showMessageDialog("", getActivity().getString(R.string.SEARCH_RESULTS_NO_RESULTS));
        refreshResults();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resultListener = null;
    }
}
