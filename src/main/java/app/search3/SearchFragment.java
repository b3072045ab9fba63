/*
 * Builds the search screen: a provider spinner, a text field, search and scan buttons, and an
 * optional cover flow of featured records. A search blocks touches on the window, resets
 * SearchManager.searchResults, hides the keyboard, shows the progress bar and passes the query to
 * ResourceTypeRouter.loadQuery with this fragment as the ItemsCallback. onItemsLoaded or
 * onNoResults then undoes the blocking and the progress bar, and either opens a results fragment
 * or shows an error dialog. A scanned barcode that is not fixed is put in the field and searched
 * the same way. The cover flow is shown at once if ResourceFlowConfig has already started,
 * otherwise when onCoversReady is called back.
 */
package app.search3;

import app.config.BaseRecord;
import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.init.ResourceFlowConfig;
import app.init.ResourceTypeRouter;
import app.records.ui.CoverFlowAdapter;
import app.search2.SearchManager;
import ui.search.InternalSearchFragment;
import util.PageMath;
import callbacks.ScanListener;
import listeners.CoversListener;
import listeners.ItemsCallback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.HashMap;
import java.util.Map;

/**
 * Search fragment.
 *
 */
public class SearchFragment extends Fragment
    implements ItemsCallback, ScanListener, CoversListener, CoverFlowAdapter.CoverClickListener {
    Button searchButton;
    ImageButton scanButton;
    Spinner providerSpinner;
    EditText searchField;
    FeatureCoverFlow coverFlow;
    /**
     * Created anew on each showCoverFlow call.
     */
    private CoverFlowAdapter coverAdapter;
    /**
     * Stays null when fewer than two sources exist, because the spinner is then hidden.
     */
    ArrayAdapter<String> providerAdapter = null;
    private ProgressBar progressBar;

    /**
     * Takes two thirds of the display height left after 221 dp for cover padding and 100 dp for
     * the bottom menu. With xdpi 320 (a factor of 2) and a 1920-pixel display, that is (1920 - 442
     * - 200) * 2 / 3 = 852 pixels.
     */
    private int computeCoverHeight(Activity activity) {
        float coverPluspadding = dpToPixels(221, activity);
        int bottomMenuHeight = 100;
        int height = ((int) ((activity.getWindowManager()
                .getDefaultDisplay().getHeight() - (coverPluspadding + dpToPixels(bottomMenuHeight,activity)))*2.0f/3.0f));
        return height;
    }

    /**
     * Scales by the physical horizontal dpi over DENSITY_DEFAULT (160) and rounds: 100 dp at xdpi
     * 240 gives 150 pixels.
     */
    public int dpToPixels(int dp, Context context) {
        return Math.round(dp *
                (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    // window whose touches are currently blocked
    private Window blockedWindow;

    // blocks touches on the window while a search runs
    private void setInputBlocked(Boolean keep) {
        // Once detached, the activity's window can't be reached, so the remembered window is used
        // to lift the block; a block request made while detached does nothing.
        if(getActivity() == null) {
            if (!keep && blockedWindow != null) {
                blockedWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                blockedWindow = null;
            }
            return;
        }

        Window myWindow = getActivity().getWindow();

        if(myWindow == null) {
            return;
        }

        if(keep) {
            myWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            blockedWindow = myWindow;

        } else {
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            blockedWindow = null;
        }
    }

    /**
     * Leaves the cover flow GONE when there are no items; otherwise sizes the covers with a 2:3
     * width-to-height ratio, for example 852 high and 568 wide.
     */
    private void showCoverFlow(Activity activity) {
        if (ResourceFlowConfig.getItems().isEmpty()) {
            return;
        }

        coverFlow.setVisibility(View.VISIBLE);
        coverAdapter = new CoverFlowAdapter(getResources(), this);
        coverAdapter.setRecords(ResourceFlowConfig.getItems());
        coverFlow.setAdapter(coverAdapter);
        int coverHeight = computeCoverHeight(activity);
        coverFlow.setCoverHeight(coverHeight);
        coverFlow.setCoverWidth(2 * coverHeight / 3);
    }

    private String[] toDisplayNames(String[] sources) {
        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            names[i] = ResourceTypeRouter.normalizeSource(sources[i]);
        }
        return names;
    }

    /**
     * Maps each display name back to its raw source. If two sources share a display name, the
     * later one wins, so both spinner entries resolve to it.
     */
    private Map<String, String> buildProviderMap(String[] sources) {
        Map<String, String> map = new HashMap<>();
        for (String source : sources) {
            map.put(ResourceTypeRouter.normalizeSource(source), source);
        }
        return map;
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private void setupProviderSpinner() {
        final String[] sources = ResourceTypeRouter.getAvailableSources();
        final String[] providerNames = toDisplayNames(sources);
        final Map<String, String> providerMap = buildProviderMap(sources);

        // Only shows a message; the rest still runs, so with no sources the spinner is hidden
        // below.
        if (sources.length == 0) {
            ((MainActivity) getActivity()).showMessage(getResources().getString(R.string.SEARCH_NO_PROVIDER));
        }

        String defaultSource = ResourceTypeRouter.resolveSource();

        // A single source needs no choice, so the spinner is hidden and the hint may be replaced,
        // depending on an app setting.
        if (sources.length < 2) {
            providerSpinner.setVisibility(View.GONE);
            if (AppInitializer.getAppSettings().isEbscoSearchEnabled()) {
                searchField.setHint(R.string.MENU_EDS_SEARCH);
            }
        } else {
            providerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                providerNames);
            providerSpinner.setAdapter(providerAdapter);

            String defaultProvider;
            String currentType = ResourceTypeRouter.getCurrentType();
            // The type already in use takes precedence over the router's resolved default; both
            // raw values are turned back into display names through providerMap.
            if (currentType == null) {
                defaultProvider = (String) PageMath.keyForValue(providerMap, defaultSource);
            } else {
                defaultProvider = (String) PageMath.keyForValue(providerMap, currentType);
            }
            // With no matching display name, the spinner is hidden and no selection listener is
            // installed.
            if (defaultProvider == null) {
                providerSpinner.setVisibility(View.GONE);
            } else {
                int position = providerAdapter.getPosition(defaultProvider);
                providerSpinner.setSelection(position);
                providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                             int arg2, long arg3) {
                        // Turns the chosen display name back into the raw source before handing it
                        // to the router.
                        ResourceTypeRouter.setSource(providerMap.get(providerSpinner.getSelectedItem().toString()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        }
    }

    private void startScan() {
        AnalyticsEvents.trackBarcodeScan();
        ((MainActivity) getActivity()).startScanner(SearchFragment.this, false);

    }

    private void submitSearch() {
        String searchTerm = searchField.getText().toString();
        setInputBlocked(true);
        // Resets the shared static results before the new query is started.
        SearchManager.searchResults = null;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // The keyboard can only be hidden while the fragment still has a view whose window token
        // can be used.
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.loadQuery(searchTerm, this);

    }

    @Override
    public void onBarcodeScanned(String suggestion, boolean fixed) {

        // A fixed scan triggers nothing here; only other scans fill the field and search.
        if (!fixed) {
            searchField.setText(suggestion);
            submitSearch();
        }
    }

    /**
     * Callback when the search succeeds
     */
    @Override
    public  void onItemsLoaded() {
        AnalyticsEvents.trackValue(searchField.getText().toString(), ResourceTypeRouter.getCurrentType(), ResourceTypeRouter.getResultCount());
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);

        Fragment destinationFragment;
        // An "Internal" result type goes to InternalSearchFragment; every other type goes to
        // SearchResultsFragment.
        if (ResourceTypeRouter.getCurrentType().equals("Internal")) {
            destinationFragment = new InternalSearchFragment();
        } else {
            destinationFragment = new SearchResultsFragment();
        }

        // The callback can arrive after the fragment has left its activity, so navigation is
        // skipped then.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(destinationFragment, true);
        }


    }

    /**
     * Callback when the search fails
     */
    @Override
    public void onNoResults(String message) {
        // Logged with a count of 0, and the dialog shows a fixed resource string rather than the
        // message passed in.
        AnalyticsEvents.trackValue(searchField.getText().toString(), ResourceTypeRouter.getCurrentType(), 0);
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showMessageDialog("", getResources().getString(R.string.SEARCH_FAIL_MSG_DETAIL));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Search");
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.search_progress_bar);

        coverFlow = v.findViewById(R.id.coverflow);
        coverFlow.setVisibility(View.GONE);

        // Starting the flow registers this fragment as the CoversListener, so onCoversReady shows
        // the covers later.
        if (ResourceFlowConfig.flowStarted) {
            showCoverFlow(getActivity());
        } else {
            ResourceFlowConfig.start(this);
        }

        providerSpinner = v.findViewById(R.id.provider_spinner);

        scanButton = v.findViewById(R.id.scan_button);
        searchButton = v.findViewById(R.id.search_submit_button);
        searchField = v.findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Handles both the keyboard's Done action and a hardware Enter key; event is null
                // for some editor actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch();
                    return true;
                }
                return false;
            }

        });

        // Must come after providerSpinner and searchField are found, since it uses both.
        setupProviderSpinner();

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        SearchManager.searchResults = null;
        return v;
    }

    @Override
    public void onCoverClicked(BaseRecord record) {
        AnalyticsEvents.trackResourceFlowSelected(record.getTitle());
        ResourceTypeRouter.openRecordDetails(record, getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onCoversReady() {
        // Covers can become ready after the fragment is detached, when there is no activity to
        // size them against.
        if (getActivity() != null) {
            showCoverFlow(getActivity());
        }
    }
}
