/*
 * Lists search results of one section type from one data source, with text search, filters and
 * paging. onCreateView builds a new SearchController from ownType and ownSource, wires the views
 * and starts the first load; results return to this fragment through onItems or onFailure. onItems
 * appends each batch to the controller and redraws the whole list, and the paging list calls
 * refresh for the next page. Filter changes arrive as FiltersDialogFragment callbacks, each of
 * which first closes the dialog through onCancel.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.RoomsAdapter;
import app.callback.ArrayParser;
import app.callback.FacetListener;
import app.init.AnalyticsEvents;
import callbacks2.PagingListener;
import listeners.NextPageListener;
import items.RoomItem;
import app.search.sources.SearchController;
import app.search3.FiltersDialogFragment;

import com.oblania.stacksmobile.activities.MainActivity;
import com.oblania.stacksmobile.theme.ScrollToNextPageRecyclerView;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment results from APIs
 */
public class ResultsSearchFragment extends Fragment implements RoomsAdapter.RoomClickListener, FacetListener, FiltersDialogFragment.FiltersListener, PagingListener {

    /**
     * Static, so the last newInstance call sets the type and source used by instances recreated
     * later.
     */
    private static RoomItem.SectionType contentType;
    private RoomItem.SectionType ownType;
    private ArrayParser ownSource;
    private ProgressBar progressBar;
    private ImageButton searchButton;
    private EditText searchField;
    private TextView emptyLabel;
    private static ArrayParser dataSource;
    private RoomsAdapter.RoomClickListener roomClickListener;
    private SearchController resultsModel;
    /**
     * Set by showEmptyMessage from the section type; it stays empty for types that method does not
     * list.
     */
    private String emptyMessage = "";
    private ScrollToNextPageRecyclerView recyclerView;
    private List<Object> allItems = new ArrayList<>();
    private RoomsAdapter roomsAdapter;

    /**
     * Filter items by name of provided search text
     * @return filtered list of items
     */
    public static List<Object> filterByName(List<Object> items, String searchText) {
        // Matching ignores case because both the text and each title are lower-cased, so "study"
        // keeps "Group Study Room". Every item must be a RoomItem with a non-null title, or the
        // cast or toLowerCase throws. An empty text keeps all items, and their order is preserved.
        String text = searchText.toLowerCase();
        List<Object> filteredItems = new ArrayList<>();
        int size = items.size();
        RoomItem item;
        String title;

        for (int i = 0; i < size; i++) {
            item = (RoomItem) items.get(i);
            title = item.getTitle().toLowerCase();

            if (title.contains(text)) {
                filteredItems.add(item);
            }

        }
        return filteredItems;
    }

    /**
     * This is the initial load of all results for the section; the controller reports back through
     * onItems or onFailure.
     */
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        resultsModel.searchAll(this);
    }

    /**
     * Opens the given web page
     */
    public static void openUrl(String URL, Context context) {
        // context must be a MainActivity, or the cast throws. Any progress dialog is hidden, then
        // a WebPageFragment that carries the URL under the "url" argument replaces the current
        // fragment.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.hideProgressDialog();
        Fragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", URL);
        fragment.setArguments(bundle);
        mainActivity.replaceFragment(fragment, true);
    }

    /**
     * Returned to the pager through isSearching; it is true only while refresh is inside its
     * search call.
     */
    boolean searching = false;

    /**
     * Called by the next-page listener to request more results; the delivered batch is appended in
     * onItems.
     */
    private void refresh() {
        searching = true;
        progressBar.setVisibility(View.VISIBLE);
        this.resultsModel.search(this);
        searching = false;

    }

    /**
     * Writes the instance fields and also the static fields, which recreated instances fall back
     * to.
     */
    public static ResultsSearchFragment newInstance(RoomItem.SectionType event, ArrayParser source) {
        ResultsSearchFragment fragment = new ResultsSearchFragment();
        // Instance fields take precedence, and onCreate copies the static ones only when ownType
        // is still null.
        fragment.ownType = event;
        fragment.ownSource = source;
        ResultsSearchFragment.contentType = event;
        ResultsSearchFragment.dataSource = source;
        return fragment;
    }

    /**
     * Picks the empty-list text for the type and then starts the first load. A type that is not
     * listed leaves emptyMessage unchanged, and a null type throws from the switch.
     */
    private void showEmptyMessage(RoomItem.SectionType type) {
        switch (type) {
            case EVENTS:
                emptyMessage = getString(R.string.EVENTS_NO_ITEMS_LABEL);
                break;
            case NEWS:
                emptyMessage = getString(R.string.NEWS_NO_ITEMS_LABEL);
                break;
            case FORMS:
                emptyMessage = getString(R.string.FORMS_NO_ITEMS_LABEL);
                break;
            case ROOMS:
                emptyMessage = getString(R.string.ROOMS_NO_ITEMS_LABEL);
                break;
            case DATABASES:
                emptyMessage = getString(R.string.DATABASES_NO_ITEMS_LABEL);
                break;
            case DIRECTORY:
                emptyMessage = getString(R.string.DIRECTORY_NO_ITEMS_LABEL);
                break;
        }
        startLoading();
    }

    /**
     * A dialog already held under the "facet_fragment" tag is removed first, so an older one is
     * not left behind. The new dialog is shown only when a controller and its source controller
     * exist, and it receives that source controller as filterData.
     */
    private void showFacetDialog() {

        FragmentManager fm = getActivity().getSupportFragmentManager();

        Fragment prev = fm.findFragmentByTag("facet_fragment");
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        if (this.resultsModel != null) {
            if (this.resultsModel.getSourceController() != null) {
                FiltersDialogFragment filtersDialogFragment = FiltersDialogFragment.newInstance(this);
                filtersDialogFragment.filterData = this.resultsModel.getSourceController();
                filtersDialogFragment.show(fm, "facet_fragment");
            }
        }

    }

    /**
     * Hides the keyboard and clears SearchController.currentSearch. It then shows the
     * name-filtered allItems at once, from the top, and asks the controller to search by the text;
     * those results arrive through onItems.
     */
    private void runSearch() {
        String searchText = searchField.getText().toString();
        SearchController.getInstance();
        SearchController.currentSearch = null;

        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        emptyLabel.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        List<Object> filteredRooms = filterByName(allItems, searchText);
        roomsAdapter.setItems(filteredRooms, 0);
        recyclerView.setAdapter(roomsAdapter);
        recyclerView.scrollToPosition(0);
        this.resultsModel.searchByText(searchText, this);
        // The list is shown here only for a non-empty local match; otherwise its visibility is set
        // later by onItems or onFailure.
        if (!filteredRooms.isEmpty()) {
            emptyLabel.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the filters dialog, then has the controller resetAndLoad, which reports back through
     * onItems.
     */
    @Override
    public void clearFilters() {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        resultsModel.resetAndLoad(this);
    }

    /**
     * Counts the results loaded so far, not the total from resultsModel.getResultCount(), which
     * hasMoreResults compares against.
     */
    @Override
    public Integer getResultCount() {
        List<Object> items = this.resultsModel.getResults();
        return items.size();
    }

    /**
     * Only closes the filters dialog and shows the progress bar; no controller call is made here.
     */
    @Override
    public void onApply() {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, which hands it to the RoomsAdapter for row clicks.
        this.roomClickListener = this;
    }

    @Override
    public void onEntityClick(RoomItem room) {

        AnalyticsEvents.trackRoomViewed(room.getTitle());
        // Every click is tracked, but a page is opened only for a non-null, non-empty URL.
        if (room.getUrl() != null && !room.getUrl().isEmpty()) {
            openUrl(room.getUrl(), getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ownType is null when the framework recreated this instance without newInstance. In that
        // case the instance takes the type and source from the last newInstance call.
        if (ownType == null) {
            ownType = contentType;
            ownSource = dataSource;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter action is handled in onOptionsItemSelected; it appears because onCreateView
        // calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.filter, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made from this instance's type and source on every view creation, so earlier results are not
        // kept across view rebuilds.
        this.resultsModel = new SearchController(ownType, ownSource);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.events_native_fragment, container, false);

        this.searchButton = view.findViewById(R.id.search_button);
        this.searchField = view.findViewById(R.id.search_field);
        this.emptyLabel = view.findViewById(R.id.no_item_label);
        this.progressBar = view.findViewById(R.id.results_progress);
        this.recyclerView = (ScrollToNextPageRecyclerView) view.findViewById(R.id.rooms_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runSearch();
            }
        });

        // This call sets emptyMessage and also starts the first load, which is why the label text
        // is set after it.
        showEmptyMessage(ownType);
        emptyLabel.setText(emptyMessage);

        if (getActivity() != null) {
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle("room");
            }
        }

        // The adapter starts empty and is filled by onItems. roomClickListener is non-null here
        // because onAttach has already run.
        this.roomsAdapter = new RoomsAdapter(roomClickListener, ownType);
        recyclerView.setAdapter(this.roomsAdapter);
        // Gives the list this fragment as its PagingListener; the next-page callback below calls
        // refresh.
        recyclerView.pager = this;
        recyclerView.addNextPageListener(new NextPageListener() {
            @Override
            public void onNextPage() {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.roomClickListener = null;
    }

    @Override
    public void onFacetChanged(String categoryTag, String valueTag) {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_results_filter) {
            showFacetDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Boolean isSearching() {
        return searching;
    }

    @Override
    public void onDateRangeChanged(Calendar rangeStart, Calendar rangeEnd) {
        // After the dialog closes, the controller applies the date range and reports back through
        // onItems.
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        this.resultsModel.selectDateRange(rangeStart, rangeEnd, this);
    }

    @Override
    public Boolean hasMoreResults() {
        // Returns true while the controller's total exceeds the loaded count: a total of 45 with
        // 20 loaded gives true, and 45 of 45 gives false. The total must be non-null, or unboxing
        // throws.
        List<Object> items = this.resultsModel.getResults();
        Integer count = this.resultsModel.getResultCount();

        return count > items.size();
    }

    @Override
    public void onFailure(String message) {
        // The message is ignored; the list is hidden and the empty label is shown.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        emptyLabel.setVisibility(View.VISIBLE);


    }

    @Override
    public void onItems(List<Object> items) {
        // Each batch is appended to the controller, and the adapter then gets the whole list with
        // its last index: 20 items held plus 20 new gives 40 items and position 39. Visibility
        // follows only this batch, so an empty batch shows the empty label.
        progressBar.setVisibility(View.GONE);

        this.resultsModel.addResults(items);
        List<Object> resultItems = this.resultsModel.getResults();
        int lastPosition = resultItems.size() - 1;
        this.roomsAdapter.setItems(resultItems, lastPosition);
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyLabel.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
        // Needs an attached activity. It finds the filters dialog by its "facet_fragment" tag and
        // dismisses it if one exists.
        DialogFragment filtersDialogFragment = (FiltersDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("facet_fragment");

        if (filtersDialogFragment != null) {
            filtersDialogFragment.dismiss();
        }
    }

    @Override
    public void onChildSelected(int groupPosition, int childPosition) {
        // The group and child positions go to selectOption, and the new results come back through
        // onItems.
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        this.resultsModel.selectOption(groupPosition, childPosition, this);
    }

}
