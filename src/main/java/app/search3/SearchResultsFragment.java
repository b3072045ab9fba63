/*
 * Shows one page of search results from ResourceTypeRouter in a RecyclerView and handles every
 * action on a result or on a loan/hold item. Paging and filter requests go to the router, and
 * hold, checkout, renew, return and content-link requests go to the router or EbookFacade, each
 * with this fragment as the callback. Fields such as holdRecord, checkoutRecord, onlineRecord,
 * readRecord and selectedProduct keep the item an action is about, across login, branch and format
 * dialogs and until its async result comes back. Each async start shows the progress bar, and the
 * matching result callback hides it again; page loads also block touch input until the items
 * arrive or the search comes back empty.
 */
package app.search3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account3.LoginFragment;
import app.catalog.ProductDetails;
import app.config.BaseRecord;
import app.fragments.BranchesDialog;
import app.fragments.ImagePreviewDialog;
import app.fragments.ResourceFormatsDialog;
import app.fragments.ResourceFormatsPanelDialog;
import app.fragments.SampleOptionsDialog;
import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.init.BranchLookup;
import app.init.ResourceTypeRouter;
import app.records.ui.BranchesAdapter;
import app.records.ui.EResourceFormatsAdapter;
import app.records.ui.FormatListAdapter;
import app.records.ui.RecordItemsAdapter;
import app.records.ui.ResourceFormatsAdapter;

import callbacks.HoldCallback;
import callbacks.RenewCallback;

import com.oblania.stacksmobile.activities.MainActivity;

import account.AccountSession;

import java.util.Calendar;

import util.PageMath;

import app.callbacks.CheckoutCallback;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;

import ebook.EbookFacade;

import listeners.ItemsCallback;
import callbacks2.LoadCallback2;

/**
 * Implements many callback interfaces so that one instance can be handed to dialogs, adapters, the
 * router and the facade. Results therefore arrive on this same object, and a field set before a
 * request is still there when its answer lands.
 */
public class SearchResultsFragment extends Fragment
        implements ItemsCallback, FiltersDialogFragment.FiltersListener, RecordItemsAdapter.RecordActionListener,
        HoldCallback, LoginFragment.LoginCallback, BranchesAdapter.BranchSelectionListener, CheckoutCallback, FormatListAdapter.FormatSelectionListener, EResourceFormatsAdapter.FormatClickListener, CheckoutCancelCallback, RenewCallback, ContentLinkCallback, ResourceFormatsAdapter.ResourceFormatsListener, LoadCallback2 {

    /**
     * Dialog tags used both to show and to dismiss a dialog. Each show path first removes an
     * existing fragment with the same tag, so each tag is registered to one dialog at a time.
     */
    private static String formatOptionsFragmentTag = "FORMAT_OPTIONS_FRAGMENT_TAG";
    private static String sampleOptionsFragmentTag = "SAMPLE_OPTIONS_FRAGMENT_TAG";
    private static String accessOptionsFragmentTag = "ACCESS_OPTIONS_FRAGMENT_TAG";
    private static String imagePreviewFragmentTag = "IMAGE_PREVIEW_FRAGMENT_TAG";
    private RecyclerView resultsList;
    private RecordItemsAdapter adapter;
    /**
     * Stays 1 in this code, so onCreateView picks a LinearLayoutManager. A value above 1 would
     * switch it to a grid with that many columns.
     */
    private int columns = 1;
    /**
     * Set to this in onAttach and cleared in onDetach. bindResults passes it to each new adapter,
     * so an adapter built after detach gets null.
     */
    private RecordItemsAdapter.RecordActionListener listener;
    /**
     * Record waiting for a hold. It is kept through the login and branch dialogs so that
     * requestHold can still use it after they close.
     */
    private BaseRecord holdRecord;
    private ProgressBar progressBar;
    /**
     * Set by onCheckout, then read after scan login, when a format is chosen, and after a
     * successful checkout.
     */
    private BaseRecord checkoutRecord;
    private Menu menu;
    private TextView headerTextView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Set only by onRead; onReadMore opens its read URL.
     */
    private BaseRecord readRecord;
    /**
     * Set by onOnline; onSecondaryAuthenticated opens its URL and skips when it was never set.
     */
    private BaseRecord onlineRecord;
    /**
     * Loan or hold item for renew, return and content access. It is set by confirmReturn,
     * confirmRenew and showResourceFormats, so a later action overwrites the item an earlier one
     * used.
     */
    private ProductDetails selectedProduct;
    /**
     * The hold record goes to the router with this fragment as its callback; the spinner shown
     * here is hidden again by onHoldSuccess, onHoldError or onHoldEmpty.
     */
    private void openOnlineRecord(BaseRecord record)
    {
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.placeHold(this, record, getActivity());
    }
    /**
     * Builds a new adapter each time from the router's current results instead of updating the old
     * one. It runs on view creation, after every load and on an empty result, so the header label
     * and the list always match the router's state.
     */
    private void bindResults()
    {
        headerTextView.setText(ResourceTypeRouter.getSourceLabel());
        adapter = new RecordItemsAdapter(ResourceTypeRouter.getResults(), listener, getActivity());
        resultsList.setAdapter(adapter);
    }
    /**
     * All four login dialogs share the tag "login_fragment", so opening any login removes
     * whichever login dialog is still registered.
     */
    private void showScanLogin()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment prevInstance = fragmentManager.findFragmentByTag("login_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment scanDialog = LoginFragment.newInstanceForScan(this);
        scanDialog.show(fragmentManager, "login_fragment");
    }
    /**
     * Both callers pass checkoutRecord. The chosen format returns through onFormatsReady, which
     * closes this panel by the same tag and starts the checkout.
     */
    private void showFormatsPanel(BaseRecord record) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment prevInstance = fragmentManager.findFragmentByTag(formatOptionsFragmentTag);
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment dialog = ResourceFormatsPanelDialog.newInstance(this, record.getFormats());
        dialog.show(fragmentManager, formatOptionsFragmentTag);
    }

    /**
     * The dialog gets the router instance as its data before it is shown. Its choices come back
     * through onApply, onFacetChanged, onDateRangeChanged, onChildSelected, clearFilters and
     * onCancel.
     */
    private void showFiltersDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment prevInstance = fragmentManager.findFragmentByTag("facet_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        FiltersDialogFragment dialog = FiltersDialogFragment.newInstance(this);
        dialog.filterData = ResourceTypeRouter.getInstance();
        dialog.show(fragmentManager, "facet_fragment");
    }
    /**
     * Used for holds; onPrimaryAuthenticated then calls requestHold again with the stored
     * holdRecord.
     */
    private void showPrimaryLogin()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment prevInstance = fragmentManager.findFragmentByTag("login_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment loginDialog = LoginFragment.newInstanceForPrimary(this);
        loginDialog.show(fragmentManager, "login_fragment");
    }
    /**
     * Opened from onCoverClick with the record's image URL.
     */
    private void showImagePreview(BaseRecord record) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment prevInstance = fragmentManager.findFragmentByTag(imagePreviewFragmentTag);
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment dialog = ImagePreviewDialog.newInstance(record.getImageUrl());

        dialog.show(fragmentManager, imagePreviewFragmentTag);
    }
    /**
     * Used when a renew or content URL needs a session, and on session timeout.
     */
    private void showCallbackLogin()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment prevInstance = fragmentManager.findFragmentByTag("login_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment loginDialog = LoginFragment.newInstanceWithCallback(this);
        loginDialog.show(fragmentManager, "login_fragment");
    }

    /**
     * Used by onOnline; once authenticated, onSecondaryAuthenticated opens onlineRecord's URL.
     */
    private void showSecondaryLogin()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment prevInstance = fragmentManager.findFragmentByTag("login_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment loginDialog = LoginFragment.newInstanceForSecondary(this);
        loginDialog.show(fragmentManager, "login_fragment");
    }

    /**
     * The user's pick comes back through onBranchSelected.
     */
    private void showBranchesDialog()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment prevInstance = fragmentManager.findFragmentByTag("branches_fragment");
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment branchesDialog = BranchesDialog.newInstance(this);
        branchesDialog.show(fragmentManager, "branches_fragment");
    }
    // Blocks touch input on the window while a page is loading.
    private void setInputBlocked(Boolean state)
    {
        // Returns without change when the fragment has no activity or the activity has no window.
        if(getActivity()==null) return;
        Window window = getActivity().getWindow();
        if(window==null) return;
        // With FLAG_NOT_TOUCHABLE set, the window ignores touches, and it stays that way until a
        // later call with false clears the flag.
        if(state)
            window.setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Asks about the pickup branch only when BranchLookup reports no selected account and the app
     * settings allow the pickup branch to change. In every other case the hold is placed at once.
     */
    private void requestHold()
    {
        if(!BranchLookup.hasSelectedAccount()  && AppInitializer.getAppSettings().isPickupBranchUpdatable())
        {
            // Item 0 continues, 1 changes the branch and 2 cancels. Index 2 matches neither branch
            // in onClick, so it only closes the list, which an AlertDialog item click does on its
            // own.
            CharSequence[] options = new CharSequence[3];
            options[0] = requireContext().getString( com.stacksdiscovery.jplib.R.string.HOLD_LOCATION_MSG_CONTINUE_BUTTON);
            options[1] = requireContext().getString( com.stacksdiscovery.jplib.R.string.HOLD_LOCATION_MSG_CHANGE_BUTTON);
            options[2] = requireContext().getString( com.stacksdiscovery.jplib.R.string.HOLD_LOCATION_MSG_CANCEL_BUTTON);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(requireContext().getString(com.stacksdiscovery.jplib.R.string.HOLD_LOCATION_MSG_DETAIL) + " " + BranchLookup.getSelectedAccount().getBranchName());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which==0)
                    {
                        // Reads holdRecord at click time, so it acts on the record most recently
                        // passed to onHold.
                        openOnlineRecord(holdRecord);
                    }
                    else if(which==1)
                    {
                        // Choosing a branch later lands in onBranchSelected, which closes this dialog
                        // and runs requestHold again.
                        showBranchesDialog();
                    }
                }
            });
            builder.show();
        }
        else
        {
            openOnlineRecord(holdRecord);
        }
    }
    /**
     * Next and previous both show the spinner and block touch. onItemsLoaded or onNoResults undoes
     * both. Next calls refreshItems and previous calls fetchItems on the router.
     */
    private void fetchNextItems()
    {
        progressBar.setVisibility(View.VISIBLE);
        setInputBlocked(true);
        ResourceTypeRouter.refreshItems(this);
    }
    private void fetchPreviousItems()
    {
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.fetchItems(this);
        setInputBlocked(true);
    }
    /**
     * Each dismiss helper finds its dialog by tag and does nothing when none is registered.
     */
    private void dismissAccessOptions()
    {
        DialogFragment frag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(accessOptionsFragmentTag);
        if (frag != null) {
            frag.dismiss();
        }
    }
    private void dismissFormatOptions()
    {
        DialogFragment frag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(formatOptionsFragmentTag);
        if (frag != null) {
            frag.dismiss();
        }
    }
    private void dismissBranchesDialog()
    {
        DialogFragment frag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("branches_fragment");
        if (frag != null) {
            frag.dismiss();
        }
    }
    private void dismissSampleOptions()
    {
        DialogFragment frag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(sampleOptionsFragmentTag);
        if (frag != null) {
            frag.dismiss();
        }
    }

    /**
     * Closes the filters dialog through onCancel before reloading. The results arrive in
     * onItemsLoaded or onNoResults, which hide the spinner. Filter loads do not block input, but
     * clearing the unset flag afterwards does no harm.
     */
    @Override
    public void onApply() {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.loadFacets(this);
    }

    @Override
    public void onRenew(Object renewal) {
        // Delegates to handleRenew, which can also be called directly with a loan/hold item.
        handleRenew(renewal);
    }

    /**
     * Renewal needs a session. With one, the confirm dialog opens; without one, only the login is
     * shown.
     */
    public void handleRenew(Object renewal) {
        if (!AccountSession.isLoggedIn()) showCallbackLogin();
        else confirmRenew(renewal);
    }

    /**
     * The argument must be a ProductDetails, since the cast fails on any other type. It is stored
     * so that the confirm listener and onReturnSuccess work on the same item.
     */
    public void confirmReturn(Object myLoansOrHold) {
        selectedProduct = (ProductDetails) myLoansOrHold;
        String title, message, confirmButton, cancelButton;
        title = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURN_CNFRM_MSG_TITLE);
        message = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURN_CNFRM_MSG_DETAIL);
        confirmButton = requireContext().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_CONFIRM_YES);
        cancelButton = requireContext().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_CONFIRM_NO);
        PageMath.showConfirmDialog(getActivity(), title, message, cancelButton, confirmButton, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // Runs only when the user confirms. The spinner stays on until the return success
                // or error callback hides it.
                progressBar.setVisibility(View.VISIBLE);
                EbookFacade.cancelCheckout(SearchResultsFragment.this, selectedProduct.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * A null record opens nothing. Its samples appear in a dialog under sampleOptionsFragmentTag,
     * which onFormatClick dismisses.
     */
    @Override
    public void onSample(Object record) {
        BaseRecord hit = (BaseRecord) record;
        if (hit != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment prevInstance = fragmentManager.findFragmentByTag(sampleOptionsFragmentTag);
            if (prevInstance != null) {
                fragmentManager.beginTransaction().remove(prevInstance).commit();
            }
            DialogFragment dialog = SampleOptionsDialog.newInstance(this, hit.getSamples());
            dialog.show(fragmentManager, sampleOptionsFragmentTag);
        }
    }

    /**
     * Resumes a checkout that began while logged out by opening the formats panel for the stored
     * checkoutRecord.
     */
    @Override
    public void onScanAuthenticated() {
        showFormatsPanel(checkoutRecord);
    }

    /**
     * Ends both paging and filter loads: it rebuilds the list, hides the spinner and unblocks
     * touch.
     */
    @Override
    public void onItemsLoaded() {
        bindResults();
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);
    }

    /**
     * The argument is a loan/hold item. It opens the access formats dialog, whose choice returns
     * through onAccessGranted.
     */
    @Override
    public void onReadItem(Object renewal) {
        showResourceFormats(renewal);
    }

    /**
     * Same pattern as onApply, but the router resets the search instead of applying facets.
     */
    @Override
    public void clearFilters() {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.resetSearch(this);
    }

    /**
     * Hides the spinner shown by openOnlineRecord. It shows the fixed failure title and detail,
     * and the error text is not displayed.
     */
    @Override
    public void onHoldError(String error) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.HOLD_MAKE_FAIL_MSG_TITLE), getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.HOLD_MAKE_FAIL_MSG_DETAIL));

    }

    /**
     * Closes the panel before the checkout request starts. The chosen url goes to the router with
     * checkoutRecord, and the result comes back through onCheckoutSuccess or onCheckoutError.
     */
    @Override
    public void onFormatsReady(String url) {
        dismissFormatOptions();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.checkout(this, checkoutRecord, url);
    }

    /**
     * The login check runs first, so no URL opens without a session. A null or empty url hides the
     * spinner and opens nothing.
     */
    @Override
    public void onOpenUrl(String url) {
        progressBar.setVisibility(View.GONE);
        if (!AccountSession.isLoggedIn()) showCallbackLogin();
        else if (url != null && !url.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }

    /**
     * Shows a literal English title with a detail from a string resource; the error text is not
     * used.
     */
    @Override
    public void onFormatsFailed(String error) {
        progressBar.setVisibility(View.GONE);
        String message = requireContext().getString( com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog("Unable to retrieve formats", message);
    }

    /**
     * Stores the record before the login check, so that both the post-login path and the direct
     * path reach requestHold with it.
     */
    @Override
    public void onHold(Object record) {
        holdRecord = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultHold(holdRecord.getRecordId());
        if (!AccountSession.isLoggedIn()) showPrimaryLogin();
        else requestHold();
    }

    /**
     * Works like confirmReturn, but the confirmed action is a renewal.
     */
    public void confirmRenew(Object myLoansOrHold) {
        selectedProduct = (ProductDetails) myLoansOrHold;
        String title, message, confirmButton, cancelButton;
        title = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_CNFRM_MSG_TITLE);
        message = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_CNFRM_MSG_DETAIL);
        confirmButton = requireContext().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_CONFIRM_YES);
        cancelButton = requireContext().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_CONFIRM_NO);
        PageMath.showConfirmDialog(getActivity(), title, message, cancelButton, confirmButton, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                progressBar.setVisibility(View.VISIBLE);
                // Result arrives in onRenewSuccess or onRenewError.
                EbookFacade.renewItem(SearchResultsFragment.this, selectedProduct.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Continues the hold that was waiting for login. It can still open the branch dialog.
     */
    @Override
    public void onPrimaryAuthenticated() {
        requestHold();
    }

    @Override
    public void onTertiaryAuthenticated() {
        // Reached from the renew, session-timeout and content-link logins; the action that asked
        // for the login is not retried.
    }

    /**
     * Closes the branch list, then runs requestHold again, which checks the branch condition
     * afresh.
     */
    @Override
    public void onBranchSelected() {
        dismissBranchesDialog();
        requestHold();
    }

    /**
     * Unblocks input and hides the spinner just like a successful load, shows the no-results
     * message, then rebinds so the list shows whatever results the router now holds.
     */
    @Override
    public void onNoResults(String error) {
        progressBar.setVisibility(View.GONE);
        setInputBlocked(false);
        ((MainActivity) getActivity()).showMessageDialog("", requireContext().getString(com.stacksdiscovery.jplib.R.string.SEARCH_RESULTS_NO_RESULTS));

        bindResults();
    }

    /**
     * Opens the record's catalog URL in whatever app handles ACTION_VIEW.
     */
    @Override
    public void onCatalog(Object record) {
        BaseRecord hit = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultCatalog(hit.getRecordId());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hit.getCatalogUrl())));
    }
    /**
     * Without a session it goes through scan login, and onScanAuthenticated then opens the formats
     * panel. With a session it opens the panel directly.
     */
    @Override
    public void onCheckout(Object record) {
        checkoutRecord = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultCheckout(checkoutRecord.getRecordId());
        if (!AccountSession.isLoggedIn()) {
            showScanLogin();
        } else {
            showFormatsPanel(checkoutRecord);
        }
    }
    /**
     * Keeps the inflated menu in a field; the filter item is handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.stacksdiscovery.jplib.R.menu.filter, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * setHasOptionsMenu is what makes onCreateOptionsMenu and onOptionsItemSelected run for this
     * fragment. bindResults at the end shows the router's current results each time the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("SearchResults");
        setHasOptionsMenu(true);
        View view = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_results_list, container, false);
        progressBar = view.findViewById(com.stacksdiscovery.jplib.R.id.results_progress);
        headerTextView = (TextView)view.findViewById(com.stacksdiscovery.jplib.R.id.header_text_view);
        previousButton = view.findViewById(com.stacksdiscovery.jplib.R.id.previous_result_list);
        previousButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                fetchPreviousItems();
            }
        });
        nextButton = view.findViewById(com.stacksdiscovery.jplib.R.id.next_result_list);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                fetchNextItems();
            }
        });
        // The layout manager is chosen from columns: 1 or less gives a vertical list and a larger
        // value gives a grid.
        Context context = view.getContext();
        resultsList = (RecyclerView) view.findViewById(com.stacksdiscovery.jplib.R.id.list);
        if (columns <= 1) {
            resultsList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            resultsList.setLayoutManager(new GridLayoutManager(context, columns));
        }
        bindResults();
        return view;
    }
    /**
     * Uses readRecord from the most recent onRead.
     */
    public void onReadMore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readRecord.getReadUrl())));
    }
    /**
     * Dropping the listener means adapters created by a later bindResults get null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    /**
     * The router decides how the details screen opens for this record.
     */
    @Override
    public void onItemClick(Object record) {
        BaseRecord hit = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultDetails(hit.getRecordId());
        ResourceTypeRouter.openRecordDetails( hit,getActivity());
    }
    /**
     * Same pattern as onApply, with the facet title and value passed to the router.
     */
    @Override
    public void onFacetChanged(String title, String value) {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.loadFilteredResults(title, value, this);
    }
    /**
     * Logs the read URL and then opens it; unlike onOnline, this path needs no session.
     */
    @Override
    public void onRead(Object record) {
        readRecord = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultReadOnline(readRecord.getRecordId());
        Log.d("RECORD", readRecord.getReadUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readRecord.getReadUrl())));
    }
    @Override
    public void onCoverClick(BaseRecord productDetails) {
        showImagePreview(productDetails);
    }
    /**
     * Picks the message by comparing the error text with two localized strings. Any other text
     * gets the generic renew-failure detail, for example an error equal to the renewal-limit
     * string shows the renewal-limit message.
     */
    @Override
    public void onRenewError(String error) {
        progressBar.setVisibility(View.GONE);
        String message;
        if(error.equals(requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEM_FILLS_A_HOLD_REQUEST_NOT_ALLOWED_TO_RENEW)))
            message =   requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_FAIL_FILLS_HOLD_REQUEST);
        else if(error.equals(requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEM_HAS_EXCEEDED_RENEWAL_LIMIT_NOT_ALLOWED_TO_RENEW)))
            message =   requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);
        else
            message =   requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);

        String title = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);
        ((MainActivity) getActivity()).showMessageDialog(title, message);

    }
    /**
     * Only the filter item is handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.stacksdiscovery.jplib.R.id.action_results_filter) {
            showFiltersDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Same pattern as onApply, with the two calendars passed to the router.
     */
    @Override
    public void onDateRangeChanged(Calendar calendarFrom, Calendar calendarTo) {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.loadDateRange(calendarFrom, calendarTo, this);
    }

    /**
     * Hides the spinner and shows the hold success title and detail strings.
     */
    @Override
    public void onHoldEmpty(String error) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.HOLD_MAKE_SCCSS_MSG_TITLE), getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.HOLD_MAKE_SCCSS_MSG_DETAIL));
    }

    /**
     * Only hides the spinner and shows no message.
     */
    @Override
    public void onHoldSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCheckoutError(String error) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.CHECKOUT_FAIL_MSG_TITLE), getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.CHECKOUT_FAIL_MSG_DETAIL));
    }

    /**
     * Opens the callback login and a session-expired message together. The action that timed out
     * is not retried.
     */
    @Override
    public void onSessionTimeout() {
        progressBar.setVisibility(View.GONE);
        showCallbackLogin();
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_SESSION_EXPIRED_MSG_TITLE), getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.GLOBAL_SESSION_EXPIRED_MSG_DETAILS));
    }

    /**
     * Fixed failure title and detail; the error text is not shown.
     */
    @Override
    public void onReturnError(String error) {
        progressBar.setVisibility(View.GONE);
        String title = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURNED_FAIL_MSG_TITLE);
        String message = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, message);
    }

    /**
     * startActivity returns at once, so the spinner is hidden again straight away.
     */
    @Override
    public void onFormatClick(String url) {
        dismissSampleOptions();
        progressBar.setVisibility(View.VISIBLE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Closes the filters dialog if one is registered. The filter-result callbacks call this first
     * so the dialog is gone before loading starts.
     */
    @Override
    public void onCancel() {
        FiltersDialogFragment frag = (FiltersDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("facet_fragment");
        if (frag != null) {
            frag.dismiss();
        }
    }

    /**
     * After the success message it shows the spinner again and reloads selectedProduct with this
     * fragment as the load callback. onFinish hides the spinner when that load ends.
     */
    @Override
    public void onRenewSuccess(String error) {
        progressBar.setVisibility(View.GONE);
        String title = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_SCCSS_MSG_TITLE);
        String message = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RENEW_SCCSS_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, message);
        progressBar.setVisibility(View.VISIBLE);
        selectedProduct.load(this);
    }

    /**
     * The null check covers a login that happened before any onOnline set the record.
     */
    @Override
    public void onSecondaryAuthenticated() {
        if (onlineRecord != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(onlineRecord.getOnlineUrl())));
        }
    }

    /**
     * Logs the same read-online event as onRead, but requires a session before opening the URL.
     */
    @Override
    public void onOnline(Object record) {
        onlineRecord = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultReadOnline(onlineRecord.getRecordId());

        if (!AccountSession.isLoggedIn()) {
            showSecondaryLogin();
        } else {
            String url = onlineRecord.getOnlineUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }

    @Override
    public void onReturn(Object backstageLoanOrHold) {
        confirmReturn(backstageLoanOrHold);
    }

    /**
     * Hides the spinner before reloading checkoutRecord. onFinish then hides it again and notifies
     * the adapter.
     */
    @Override
    public void onCheckoutSuccess(String error) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.CHECKOUT_SCCSS_MSG_TITLE), getActivity().getResources().getString(com.stacksdiscovery.jplib.R.string.CHECKOUT_SCCSS_MSG_DETAIL));
        checkoutRecord.load(this);
    }

    /**
     * Reloads the returned item, again ending in onFinish.
     */
    @Override
    public void onReturnSuccess(String error) {
        progressBar.setVisibility(View.GONE);
        String title = requireContext().getString( com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_TITLE);
        String message = requireContext().getString(com.stacksdiscovery.jplib.R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, message);
        selectedProduct.load(this);
    }

    /**
     * Opens the record's connect URL directly; no session check is made.
     */
    @Override
    public void onConnect(Object record) {
        BaseRecord hit = (BaseRecord) record;
        AnalyticsEvents.trackSearchResultConnect(hit.getRecordId());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hit.getConnectUrl())));
    }
    /**
     * Same pattern as onApply, passing the group and child positions to the router.
     */
    @Override
    public void onChildSelected(int groupPosition, int childPosition) {
        onCancel();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.selectFacet(groupPosition, childPosition, this);
    }
    /**
     * The id comes from the access formats dialog, which is closed here. The content link for
     * selectedProduct returns through onOpenUrl.
     */
    @Override
    public void onAccessGranted(String id) {
        progressBar.setVisibility(View.VISIBLE);
        dismissAccessOptions();
        EbookFacade.fetchContentLink(this, selectedProduct.getId(), id);
    }
    /**
     * Stores the item first, because onAccessGranted later reads its id.
     */
    public void showResourceFormats(Object myLoansOrHold)
    {
        selectedProduct = (ProductDetails) myLoansOrHold;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment prevInstance = fragmentManager.findFragmentByTag(accessOptionsFragmentTag);
        if (prevInstance != null) {
            fragmentManager.beginTransaction().remove(prevInstance).commit();
        }
        DialogFragment dialog = ResourceFormatsDialog.newInstance(this, selectedProduct.getFormats());
        dialog.show(fragmentManager, accessOptionsFragmentTag);
    }
    /**
     * Sets the action listener that bindResults passes to the adapter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * End of a record or product load. It hides the spinner and passes the event to the current
     * adapter.
     */
    @Override
    public void onFinish() {
        progressBar.setVisibility(View.GONE);
        adapter.onFinish();
    }


}
