/*
 * Shows the signed-in user's reading history as a paged list, fetched from one of two sources
 * chosen by useAlternateApi. onCreateView inflates the views, installs an empty adapter and starts
 * the first fetch through loadPage. The source later answers through onReadingHistory,
 * onReadingHistoryError or onSessionTimeout, and each of these hides the progress bar.
 * onReadingHistory swaps in a new adapter for the page and toggles the header card, paging buttons
 * and empty label. All callbacks touch views assigned in onCreateView, so they expect to arrive
 * after it has run.
 */
package app.account3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import app.init.AnalyticsEvents;

import app.ils.IlsProvider;

import app.records.ui.ReadingHistoryAdapter;

import callbacks.ReadingHistoryCallback;

import ebook.EbookFacade;

public class AccountReadingHistoryFragment extends Fragment implements ReadingHistoryAdapter.ItemSelectionListener, ReadingHistoryCallback {

    /**
     * Nothing here assigns this field, so onCreateView always picks the linear layout; a value
     * above 1 would switch to a grid with that many columns.
     */
    private int columnCount = 1;

    /**
     * Set to this fragment in onAttach and cleared in onDetach; it is handed to every adapter
     * built in this class.
     */
    private ReadingHistoryAdapter.ItemSelectionListener listener;

    private TextView emptyLabel;

    private RecyclerView historyList;

    private ProgressBar progressBar;

    private View cardView;

    private TextView headerText;

    private ImageButton previousPageButton;

    private ImageButton nextPageButton;

    /**
     * True routes every fetch to EbookFacade, false to IlsProvider. onCreate also reads it back
     * from the arguments, so the choice survives the framework rebuilding the fragment through the
     * empty constructor.
     */
    Boolean useAlternateApi = false;

    /**
     * Selecting a history row has no effect.
     */
    @Override
    public void onItemSelected(Object item) {
    }

    /**
     * No page index is passed, so the chosen source decides which page follows. The progress bar
     * stays visible until one of the result callbacks hides it.
     */
    private void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        if(useAlternateApi) {
            EbookFacade.nextReadingHistoryPage(this);
        } else {
            IlsProvider.fetchNextReadingHistory(this);
        }
    }

    private void loadPreviousPage() {
        progressBar.setVisibility(View.VISIBLE);
        if(useAlternateApi) {
            EbookFacade.prevReadingHistoryPage(this);
        } else {
            IlsProvider.fetchPreviousReadingHistory(this);
        }
    }

    private void loadPage() {
        progressBar.setVisibility(View.VISIBLE);
        if(useAlternateApi) {
            EbookFacade.fetchReadingHistory(this);
        } else {
            IlsProvider.fetchReadingHistory(this);
        }
    }

    /**
     * Empty constructor required for framework re-creation; newInstance is what sets the source
     * flag.
     */
    public AccountReadingHistoryFragment() {

    }

    public static AccountReadingHistoryFragment newInstance(Boolean useAlternateApi) {
        AccountReadingHistoryFragment fragment = new AccountReadingHistoryFragment();
        // The flag is set on the field and also stored in the arguments, because only the
        // arguments are read back in onCreate after re-creation.
        fragment.useAlternateApi = useAlternateApi;
        Bundle args = new Bundle();
        args.putBoolean("useAlternateApi", useAlternateApi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag keeps its current value, false by default.
        if (getArguments() != null)
            useAlternateApi = getArguments().getBoolean("useAlternateApi", false);
    }

    @Override
    public void onSessionTimeout() {
        // Casts the host to MainActivity, so this fragment expects to be hosted there.
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showSessionExpired();
    }

    @Override
    public void	onReadingHistoryError(String message)
    {
        // The message text is not shown; only the empty label appears, and the list and card keep
        // whatever state they had.
        progressBar.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = this;
    }

    @Override
    public void onReadingHistory(ArrayList<Object> history, int firstDisplayedIndex, int lastDisplayedIndex, int totalCount)
    {
        // A fresh adapter replaces the old one on every result rather than updating it in place.
        historyList.setAdapter(new ReadingHistoryAdapter(history, listener));
        progressBar.setVisibility(View.GONE);
        if(history.size() == 0) {
            cardView.setVisibility(View.GONE);
            historyList.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            // Both paging buttons appear together once the total exceeds 30, whatever the current
            // page. For example, 25 results hides both buttons and 31 shows both.
            if(totalCount > 30) {
                previousPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setVisibility(View.VISIBLE);
            } else {
                previousPageButton.setVisibility(View.INVISIBLE);
                nextPageButton.setVisibility(View.INVISIBLE);
            }
            cardView.setVisibility(View.VISIBLE);

            // Fills the range header from the callback values; for example, 1, 30 and 75 become
            // the three arguments of GLOBAL_RESULTS_RANGE.
            headerText.setText(getContext().getResources().getString(R.string.GLOBAL_RESULTS_RANGE, firstDisplayedIndex, lastDisplayedIndex, totalCount));
            historyList.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("AccountHistory");
        View view = inflater.inflate(R.layout.fragment_account_reading_history_list, container, false);

        emptyLabel = (TextView) view.findViewById(R.id.no_reading_history_label);
        progressBar = (ProgressBar) view.findViewById(R.id.account_reading_history_progress);

        Context context = view.getContext();

        cardView = view.findViewById(R.id.history_card_view);
        // The header card stays hidden until the first non-empty result arrives.
        cardView.setVisibility(View.GONE);
        headerText = (TextView) view.findViewById(R.id.history_header_text_view);
        previousPageButton = (ImageButton) view.findViewById(R.id.previous_history_page_button);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreviousPage();
            }
        });

        nextPageButton = (ImageButton) view.findViewById(R.id.next_history_page_button);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextPage();
            }
        });

        historyList = (RecyclerView) view.findViewById(R.id.reading_history_list);
        if (columnCount <= 1) {
            historyList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            historyList.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // An empty adapter gives the list something to bind before the first page arrives.
        historyList.setAdapter(new ReadingHistoryAdapter(new ArrayList<Object>(), listener));

        // The fetch runs every time the view is created, so a rebuilt view requests the first page
        // again.
        loadPage();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any result arriving after detach builds its adapter with a null listener.
        listener = null;
    }
}
