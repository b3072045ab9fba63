/*
 * Shows the items on loan in a paged list and lets the user renew one or all of them, return one,
 * or open a loan's content. Each action asks for confirmation first, turns on the progress bar and
 * sends the request to EbookFacade or IlsProvider according to useWebApi. The callback interfaces
 * this fragment implements receive the results, hide the bar and show a message through
 * MainActivity; successful renewals and returns also reload the list. Opening content runs in
 * steps: showReadOptions remembers the loan and shows a formats dialog, onFormatsReady asks for
 * that loan's content link, and onOpenUrl hands the link to a browser. The callbacks use views
 * assigned in onCreateView, so they depend on the view having been created.
 */
package app.account3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.NamePair;
import ebook.EbookFacade;
import app.ils.IlsProvider;
import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;
import app.fragments.ResourceFormatsPanelDialog;
import app.records.ui.FormatListAdapter;
import app.records.ui.ItemsOutAdapter;
import callbacks.DetailsCallback;
import callbacks.ItemsOutCallback;
import callbacks.RenewCallback;
import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;
import library.holds.BaseLoan;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ItemsOutFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ItemsOutFragment extends Fragment implements ItemsOutAdapter.ItemsOutAdapterListener, ItemsOutCallback, RenewCallback, DetailsCallback, CheckoutCancelCallback, ContentLinkCallback, FormatListAdapter.FormatSelectionListener {

    // Customize parameters as desired
    private int spanCount = 1;
    /**
     * Selects the backend: true sends requests to EbookFacade and false to IlsProvider. The value
     * is also passed to each ItemsOutAdapter.
     */
    Boolean useWebApi = false;

    /**
     * Tag under which the formats dialog is added to the activity's fragment manager, used to
     * find, replace and dismiss it.
     */
    private static String optionsFragmentTag = "READ_OPTIONS_FRAGMENT_TAG";

    /**
     * Set to this fragment in onAttach and cleared in onDetach. It is passed to the adapter so row
     * actions call back here.
     */
    private ItemsOutAdapter.ItemsOutAdapterListener listener;
    private TextView emptyLabel;

    private RecyclerView recyclerView;

    private View cardView;
    private TextView headerText;
    private Button renewAllButton;
    private ImageButton nextButton;
    private ImageButton previousButton;

    private ProgressBar progressBar;

    /**
     * Loan whose content the user asked to open. showReadOptions sets it and onFormatsReady reads
     * it, so it must be set before a format is picked.
     */
    private BaseLoan selectedItem;

    /**
     * Stores the backend choice both in the field and in the arguments bundle. useWebApi must not
     * be null here: putBoolean takes a primitive, and unboxing null throws NullPointerException.
     */
    public static ItemsOutFragment newInstance(Boolean useWebApi) {
        ItemsOutFragment fragment = new ItemsOutFragment();
        fragment.useWebApi = useWebApi;
        Bundle args = new Bundle();
        args.putBoolean("useWebApi", useWebApi);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A row's renew action leads to a confirmation dialog first.
     */
    @Override public void onRenewRequested( BaseLoan itemOut ) {
        confirmRenew(itemOut);
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        listener = this;
    }
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Reads the choice again from the arguments after recreation, falling back to false when
        // the key is missing.
        if (getArguments() != null)
            useWebApi = getArguments().getBoolean("useWebApi", false);

    }

    /**
     * Opening a loan starts with choosing a format.
     */
    @Override
    public void onReadRequested(BaseLoan item) {
        showReadOptions(item);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflates the layout, wires the paging and renew-all buttons, and starts the first fetch
        // with reloadItems. progressBar and recyclerView must be assigned before that call,
        // because reloadItems and its callbacks use them.
        AnalyticsEvents.trackEvent("AccountLoans");

        View view = inflater.inflate(R.layout.fragment_account_items_out_list, container, false);
        Context context = view.getContext();

        cardView = view.findViewById(R.id.items_out_card_view);
        cardView.setVisibility(View.GONE);
        headerText = (TextView) view.findViewById(R.id.items_out_header_text_view);

        previousButton = (ImageButton) view.findViewById(R.id.previous_items_out_page_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreviousPage();
            }
        });

        nextButton = (ImageButton) view.findViewById(R.id.next_items_out_page_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextPage();
            }
        });

        renewAllButton = (Button) view.findViewById(R.id.renew_all_button);

        // Without the renew-all setting the button becomes INVISIBLE and gets no click listener at
        // all. With the setting, the listener opens the confirmation dialog.
        if (!AppInitializer.getAppSettings().canRenewAllIls())
            renewAllButton.setVisibility(View.INVISIBLE);
        else
            renewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmRenewAll();
                }
            });

        emptyLabel = (TextView) view.findViewById(R.id.no_items_out_label);

        progressBar = (ProgressBar) view.findViewById(R.id.account_items_out_progress);

        recyclerView = (RecyclerView) view.findViewById(R.id.out_list);

        if( spanCount <= 1 ) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }

        // Starts with an empty adapter; onItemsOut later puts the fetched items into it with
        // setItems.
        recyclerView.setAdapter(new ItemsOutAdapter(new ArrayList<>(), listener, useWebApi, getContext()));


        reloadItems();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Keeps the existing adapter and replaces its items, building a new adapter only if none is
     * set. An empty page hides the card and list and shows the empty label. Otherwise the paging
     * buttons show only when total is above 30: 31 shows them, 30 hides them. The header is
     * formatted from start, end and total, for example 31, 60 and 75.
     */
    @Override
    public void onItemsOut( ArrayList<Object> itemsOutData, int start, int end, int total ) {
        progressBar.setVisibility(View.GONE);
        if( recyclerView.getAdapter() == null ) {
            recyclerView.setAdapter(new ItemsOutAdapter(itemsOutData, listener, useWebApi, getContext()));
        } else
            ((ItemsOutAdapter)recyclerView.getAdapter()).setItems(itemsOutData);

        if (itemsOutData.size() == 0) {
            cardView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
        else {
            if (total > 30){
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
     * A row's return action leads to a confirmation dialog first.
     */
    @Override
    public void onReturnRequested( BaseLoan itemOut ) {
        confirmReturn(itemOut);
    }

    /**
     * A failed load hides the spinner and shows the empty label, leaving the card and list as they
     * were.
     */
    @Override
    public void onItemsOutError( String resultMessage ) {
        progressBar.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    /**
     * A successful renewal shows a fixed message and reloads, so the list is fetched again.
     */
    @Override
    public void onRenewSuccess( String resultMessage ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, message);
        reloadItems();
    }

    /**
     * Picks the detail text by comparing resultMessage with two resource strings. An exact match
     * to the fills-a-hold text or to the renewal-limit text gives the matching specific message;
     * anything else gives the generic failure. resultMessage must not be null, since equals is
     * called on it. No reload follows.
     */
    @Override
    public void onRenewError( String resultMessage ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);
        if (resultMessage.equals(getContext().getString(R.string.ITEM_FILLS_A_HOLD_REQUEST_NOT_ALLOWED_TO_RENEW)))
            message = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_FILLS_HOLD_REQUEST);
        else if (resultMessage.equals(getContext().getString(R.string.ITEM_HAS_EXCEEDED_RENEWAL_LIMIT_NOT_ALLOWED_TO_RENEW)))
            message = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);
        ((MainActivity)getActivity()).showMessageDialog(title, message);
    }

    /**
     * A successful return shows a fixed message and reloads the list.
     */
    @Override
    public void onReturnSuccess( String resultMessage ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, message);
        reloadItems();
    }

    /**
     * A failed return shows a fixed message and does not reload.
     */
    @Override
    public void onReturnError( String resultMessage ) {
        progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog(title, message);
    }

    /**
     * Receives the counts of a renew-all run. No failures give a completion message with an empty
     * title. Otherwise the title is formatted from succeeded and succeeded plus failed: 4 and 1
     * give 4 and 5. The list is reloaded in both cases.
     */
    @Override
    public void onDetailsProgress( int succeeded, int failed ) {
        progressBar.setVisibility(View.GONE);
        String title;
        String message;
        if (failed==0) {
            message = getContext().getString(R.string.ITEMS_OUT_RENEW_ALL_MSG_COMPLETE_DETAILS);
            ((MainActivity)getActivity()).showMessageDialog("", message);
        }
        else {
            title = getContext().getString(R.string.ITEMS_OUT_RENEW_ALL_MSG_TITLE, succeeded, succeeded+failed);
            message = getContext().getString(R.string.ITEMS_OUT_RENEW_ALL_MSG_PARTIAL_DETAILS);
            ((MainActivity)getActivity()).showMessageDialog(title, message);
        }
        reloadItems();
    }

    /**
     * Shows a message whose title is the pair's key and whose text is its value, both as
     * delivered.
     */
    @Override
    public void onDetailsLoaded( NamePair details ) {
        progressBar.setVisibility(View.GONE);
        String title;
        String message;

        title = details.getKey();
        message = details.getValue();
        ((MainActivity)getActivity()).showMessageDialog(title, message);
    }

    /**
     * Hides the spinner and leaves the expired-session handling to MainActivity.
     */
    @Override
    public void onSessionTimeout() {
        progressBar.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showSessionExpired();
    }

    /**
     * Last step of opening content: a non-empty link is opened with an ACTION_VIEW intent, while a
     * null or empty link only hides the spinner.
     */
    @Override
    public void onOpenUrl( String url ) {
        progressBar.setVisibility(View.GONE);
        if (url != null && !url.isEmpty()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * Fetches the first page from the chosen backend; the results arrive in onItemsOut or
     * onItemsOutError.
     */
    private void reloadItems(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.fetchItemsOut(this);
        else
            IlsProvider.fetchItemsOut(this);
    }

    /**
     * The fragment keeps no page position; it asks for the next page and gets the new start, end
     * and total through onItemsOut.
     */
    private void loadNextPage(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.nextItemsOutPage(this);
        else
            IlsProvider.fetchNextItemsOut(this);
    }

    /**
     * Same as loadNextPage but one page back.
     */
    private void loadPreviousPage(){
        progressBar.setVisibility(View.VISIBLE);
        if (useWebApi)
            EbookFacade.prevItemsOutPage(this);
        else
            IlsProvider.fetchPreviousItemsOut(this);
    }

    /**
     * Confirmation for renewing every loan. Only the positive button sends a request, and the
     * counts come back in onDetailsProgress.
     */
    public void confirmRenewAll(){
        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_ALL_CNFRM_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RENEW_ALL_CNFRM_MSG_DETAIL);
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
                AnalyticsEvents.trackLoanRenewed("All");
                if (useWebApi)
                    EbookFacade.fetchDetails(ItemsOutFragment.this);
                else
                    IlsProvider.renewAllItems(ItemsOutFragment.this);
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
     * Confirmation for renewing one loan. The loan is final so the listener can read its title and
     * id later, and the result arrives in onRenewSuccess or onRenewError.
     */
    public void confirmRenew(final BaseLoan checkout){
        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_DETAIL);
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
                AnalyticsEvents.trackLoanRenewed(checkout.getTitle());
                if (useWebApi)
                    EbookFacade.renewItem(ItemsOutFragment.this, checkout.getId());
                else
                    IlsProvider.renewItem(ItemsOutFragment.this, checkout.getId());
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
     * Dismisses the formats dialog if one is found under the tag, and does nothing otherwise.
     */
    private void dismissReadOptions(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment dlg = (DialogFragment) fm.findFragmentByTag(optionsFragmentTag);
        if (dlg != null){
            dlg.dismiss();
        }
    }

    /**
     * Remembers the loan for onFormatsReady and removes any formats dialog already under the tag.
     * It then shows a new ResourceFormatsPanelDialog listing that loan's formats, with this
     * fragment as the listener.
     */
    public void showReadOptions(BaseLoan checkout){
        selectedItem = checkout;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag(optionsFragmentTag);
        if( existing != null ) {
            fragmentManager.beginTransaction().remove(existing).commit();
        }

        ResourceFormatsPanelDialog dialog = ResourceFormatsPanelDialog.newInstance(this, selectedItem.getFormats());
        dialog.show(fragmentManager, optionsFragmentTag);

    }

    /**
     * Called with the chosen format's content URL. It hides the formats dialog and, on the web API
     * path only, asks for selectedItem's content link, which comes back in onOpenUrl.
     */
    @Override
    public void onFormatsReady(String contentUrl) {
        progressBar.setVisibility(View.VISIBLE);
        dismissReadOptions();
        if (useWebApi)
            EbookFacade.fetchLoanContentLink(ItemsOutFragment.this, selectedItem, contentUrl);
    }
    /**
     * A format failure hides the spinner and shows a message; selectedItem stays set.
     */
    @Override
    public void onFormatsFailed(String resultMessage) {
        progressBar.setVisibility(View.GONE);

        String message = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity)getActivity()).showMessageDialog("Unable to retrieve formats", message);
    }

    /**
     * Confirmation for returning a loan. Only the positive button sends a request, and the item is
     * final so that listener can read its title and id.
     */
    public void confirmReturn(final BaseLoan item){
        String title = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_TITLE);
        String message = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_DETAIL);
        String positiveLabel = getContext().getString(R.string.GLOBAL_CONFIRM_YES);
        String negativeLabel = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);

        builder.setPositiveButton(positiveLabel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                // The spinner is turned on before the request, and onReturnSuccess or
                // onReturnError turns it off again.
                progressBar.setVisibility(View.VISIBLE);
                AnalyticsEvents.trackLoanReturned(item.getTitle());
                if (useWebApi)
                    EbookFacade.cancelCheckout(ItemsOutFragment.this, item.getId());
                else
                    IlsProvider.notSupported(ItemsOutFragment.this, item.getId());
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
}
