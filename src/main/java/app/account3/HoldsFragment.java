/*
 * Shows a paged list of holds and lets the user cancel one hold or all of them. Each request goes
 * to EbookFacade or to IlsProvider, depending on useWebApi. onCreateView builds the views and
 * starts the first load. Every load, page move and cancel turns the progress bar on, and the
 * callback methods this fragment implements turn it off and update the card, list and empty label.
 * A successful single cancel and any cancel-all result trigger a fresh load, so the list is
 * fetched again after a change. The callbacks touch views assigned in onCreateView, so they depend
 * on the view having been created first.
 */
package app.account3;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ebook.EbookFacade;
import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.ils.IlsProvider;
import app.records.ui.HoldsAdapter;
import callbacks.HoldCancelCallback;
import callbacks.ItemsHeldCallback;
import callbacks.SearchCallback;
import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;
import library.holds.HoldItem;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class HoldsFragment extends Fragment implements HoldsAdapter.HoldsAdapterListener, ItemsHeldCallback, HoldCancelCallback, SearchCallback {

    // Customize parameters as desired
    private static final String ARG_USE_WEB_API = "use-web-api";
    /**
     * Column count for the list. A value of 1 or less gives a single-column LinearLayoutManager
     * and a larger value gives a GridLayoutManager, so the initial 1 gives a plain list.
     */
    private int spanCount = 1;
    /**
     * Chooses the backend for every request: true sends loads and cancels to EbookFacade, false
     * sends them to IlsProvider. newInstance sets it and onCreate reads it again from the
     * arguments, so the choice survives the fragment being rebuilt through the empty constructor.
     */
    Boolean useWebApi = false;

    /**
     * Listener handed to each HoldsAdapter. It is set to this fragment in onAttach and cleared to
     * null in onDetach, so an adapter built after detach receives null.
     */
    private HoldsAdapter.HoldsAdapterListener holdsListener;
    private TextView emptyLabel;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Card holding the range header and the paging buttons; it stays hidden until a non-empty page
     * arrives.
     */
    private View cardView;
    private TextView headerText;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private Button cancelAllButton;

    /**
     * Fetches the first page of holds from the chosen backend. The result arrives in onItemsHeld
     * or onItemsHeldError, which hide the progress bar again.
     */
    private void loadHolds(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.fetchItemsHeld(this);
        else
            IlsProvider.fetchItemsHeld(this);
    }

    /**
     * The fragment keeps no page position of its own. It only asks for the next page and learns
     * the new start, end and total through onItemsHeld.
     */
    private void loadNextPage(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.nextHeldPage(this);
        else
            IlsProvider.fetchNextItemsHeld(this);
    }

    /**
     * Same as loadNextPage but one page back, reporting through the same callbacks.
     */
    private void loadPreviousPage(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.prevHeldPage(this);
        else
            IlsProvider.fetchPreviousItemsHeld(this);
    }



    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HoldsFragment() {
    }

    /**
     * Stores useWebApi both in the field and in the arguments bundle. Boolean.TRUE.equals turns a
     * null argument into false, so putBoolean never has to unbox null.
     */
    @SuppressWarnings("unused")
    public static HoldsFragment newInstance(Boolean useWebApi) {
        HoldsFragment fragment = new HoldsFragment();
        fragment.useWebApi = useWebApi;
        Bundle args = new Bundle();
        args.putBoolean(ARG_USE_WEB_API, Boolean.TRUE.equals(useWebApi));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        // The adapters call back into this fragment. Assigning the listener here means
        // holdsListener is set before onCreateView builds the first adapter.
        holdsListener = this;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Restores the backend choice after the system recreates the fragment. When the key is
        // absent, the field keeps its default of false.
        if (getArguments() != null && getArguments().containsKey(ARG_USE_WEB_API))
            useWebApi = getArguments().getBoolean(ARG_USE_WEB_API);

    }

    /**
     * Shows a fixed success dialog from resources, then reloads the holds so the list is fetched
     * again. The host activity must be a MainActivity for the cast to succeed.
     */
    @Override
    public void onHoldCancelSuccess( String resultMessage ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.HOLD_CANCEL_SCCSS_MSG_TITLE);
        String message = getContext().getString(R.string.HOLD_CANCEL_SCCSS_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, message);
        loadHolds();
    }

    /**
     * On a failed cancel the list is left as it was; the spinner is hidden and a fixed failure
     * dialog is shown.
     */
    @Override
    public void onHoldCancelError( String message ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.HOLD_CANCEL_FAIL_MSG_TITLE);
        String detailMessage = getContext().getString(R.string.HOLD_CANCEL_FAIL_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, detailMessage);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflates the layout, wires the paging and cancel-all buttons, shows an empty adapter and
        // then calls loadHolds. The progress bar and the other views must be assigned before that
        // call, because loadHolds and its callbacks use them.
        AnalyticsEvents.trackEvent("AccountHolds");

        View view = inflater.inflate(R.layout.fragment_account_holds_list, container, false);
        Context context = view.getContext();

        cardView = view.findViewById(R.id.holds_card_view);
        cardView.setVisibility(View.GONE);
        headerText = (TextView) view.findViewById(R.id.holds_header_text_view);

        previousButton = (ImageButton) view.findViewById(R.id.previous_holds_page_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreviousPage();
            }
        });

        nextButton = (ImageButton) view.findViewById(R.id.next_holds_page_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextPage();
            }
        });

        cancelAllButton = (Button) view.findViewById(R.id.cancel_all_button);
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancelAll();
            }
        });
        // When the settings do not allow cancelling all, the button becomes INVISIBLE rather than
        // GONE, so it keeps its place in the layout. This check does not depend on useWebApi.
        if (!AppInitializer.getAppSettings().canCancelAllIls())
            cancelAllButton.setVisibility(View.INVISIBLE);

        emptyLabel = (TextView) view.findViewById(R.id.no_holds_label);

        progressBar = (ProgressBar) view.findViewById(R.id.account_holds_progress);
        // Starts hidden; the loadHolds call below turns it on for the first fetch.
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.holds_list);

        if( spanCount <= 1 ) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }

        // An empty adapter lets the list render before the first page arrives; onItemsHeld
        // replaces it.
        recyclerView.setAdapter(new HoldsAdapter(new ArrayList<>(), holdsListener, getContext()));

        loadHolds();


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        holdsListener = null;
    }

    @Override
    public void onItemsHeld( ArrayList<Object> holdsData, int start, int end, int total ) {
        recyclerView.setAdapter(new HoldsAdapter(holdsData, holdsListener, getContext()));
        progressBar.setVisibility(View.GONE);
        if (holdsData.size()==0) {
            cardView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
        else {
            if (total>30){
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else{
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
            cardView.setVisibility(View.VISIBLE);
            headerText.setText(getContext().getResources().getString(R.string.GLOBAL_RESULTS_RANGE, start, end, total));
            recyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A load failure shows the empty label but leaves the card and list as the last page set them.
     */
    @Override
    public void onItemsHeldError( String resultMessage  ) {
        progressBar.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping a hold asks whether to cancel it. The adapter must pass a HoldItem, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onHoldClicked( Object item ) {
        HoldItem doItem = (HoldItem) item;
        confirmCancelHold(doItem);
    }

    /**
     * Shows a yes/no dialog, and only the positive button sends the cancel with the item's id. The
     * result comes back in onHoldCancelSuccess or onHoldCancelError. Because the dialog is
     * cancelable, Back dismisses it without a request, like No.
     */
    public void confirmCancelHold(final HoldItem item){
        String title = getContext().getString(R.string.HOLD_CANCEL_CNFRM_MSG_TITLE);
        String message = getContext().getString(R.string.HOLD_CANCEL_CNFRM_MSG_DETAIL);
        String positiveLabel = getContext().getString(R.string.GLOBAL_CONFIRM_YES);
        String negativeLabel = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);

        builder.setPositiveButton(positiveLabel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                progressBar.setVisibility(View.VISIBLE);
                // Logged with the item's title before the request is sent, so it is recorded even
                // if the cancel later fails.
                AnalyticsEvents.trackHoldCanceled(item.getTitle());
                if (useWebApi)
                    EbookFacade.cancelHold(HoldsFragment.this, item.getId());
                else
                    IlsProvider.cancelHold(HoldsFragment.this, item.getId());
            }
        });
        builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reports a cancel-all run. With no failures it shows a completion message with an empty
     * title. Otherwise the title is built from succeeded and the total attempted: succeeded 3 and
     * failed 2 give 3 and 5. The holds are reloaded in both cases, since some may have been
     * cancelled.
     */
    @Override
    public void onSearchProgress( int succeeded, int failed ) {
        progressBar.setVisibility(View.GONE);
        String title;
        String message;
        if (failed==0) {
            message = getContext().getString(R.string.HOLD_CANCEL_ALL_MSG_COMPLETE_DETAILS);
            ((MainActivity)getActivity()).showMessageDialog("", message);
        }
        else {
            title = getContext().getString(R.string.HOLD_CANCEL_ALL_MSG_TITLE, succeeded, succeeded+failed);
            message = getContext().getString(R.string.HOLD_CANCEL_ALL_MSG_PARTIAL_DETAILS);
            ((MainActivity)getActivity()).showMessageDialog(title, message);
        }
        loadHolds();
    }

    /**
     * A cancel-all error shows a failure dialog and does not reload the list.
     */
    @Override
    public void onSearchError( String resultMessage ) {
        progressBar.setVisibility(View.GONE);
        String title = getContext().getString(R.string.HOLD_CANCEL_ALL_FAIL_MSG_TITLE);
        String detailMessage = getContext().getString(R.string.HOLD_CANCEL_FAIL_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, detailMessage);
    }

    /**
     * Confirmation for cancelling every hold. On either backend this fragment passes itself as the
     * callback, so the outcome arrives through its SearchCallback methods.
     */
    public void confirmCancelAll(){
        String title = getContext().getString(R.string.HOLD_CANCEL_ALL_CNFRM_MSG_TITLE);
        String message = getContext().getString(R.string.HOLD_CANCEL_ALL_CNFRM_MSG_DETAIL);
        String positiveLabel = getContext().getString(R.string.GLOBAL_CONFIRM_YES);
        String negativeLabel = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);

        builder.setPositiveButton(positiveLabel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                // The spinner turns on at once, and onSearchProgress or onSearchError turns it off
                // when the result comes back.
                progressBar.setVisibility(View.VISIBLE);
                // Logged with "All" in place of a title to mark the bulk action.
                AnalyticsEvents.trackHoldCanceled("All");
                if (useWebApi)
                    EbookFacade.prepareSearch(HoldsFragment.this);
                else
                    IlsProvider.cancelAllHolds(HoldsFragment.this);
            }
        });
        builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Hides the spinner and leaves the expired-session handling to MainActivity.
     */
    @Override
    public void onSessionTimeout() {
        progressBar.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showSessionExpired();
    }
}
