package app.citations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountSession;
import app.account3.LoginFragment;
import app.callback2.ResultListener;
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
import checkout.CheckoutCallback;
import checkout.CheckoutCancelCallback;
import checkout.ContentLinkCallback;
import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;
import dialogs.PageMath;
import ebook.EbookFacade;
import loading.LoadCallback2;
import related.RelatedService;

import java.util.List;

public class RecordActionsFragment extends Fragment implements ResultListener<List<Object>>, CheckoutCallback,
        RecordItemsAdapter.RecordActionListener, HoldCallback, LoginFragment.LoginCallback,
        CheckoutCancelCallback, BranchesAdapter.BranchSelectionListener, FormatListAdapter.FormatSelectionListener,
        EResourceFormatsAdapter.FormatClickListener, LoadCallback2<ProductDetails>, ResourceFormatsAdapter.ResourceFormatsListener,
        RenewCallback, ContentLinkCallback {

    /**
     * These tags identify the single live instance of each dialog. The show methods remove any
     * existing instance with the same tag before showing a new one.
     */
    private static String formatOptionsFragmentTag = "FROMAT_OPTIONS_FRAGMENT_TAG";
    private static String sampleOptionsFragmentTag = "SAMPLE_OPTIONS_FRAGMENT_TAG";
    private static String accessOptionsFragmentTag = "ACCESS_OPTIONS_FRAGMENT_TAG";
    private static String imagePreviewFragmentTag = "IMAGE_PREVIEW_FRAGMENT_TAG";

    private RecordItemsAdapter.RecordActionListener itemActionListener;
    private RecyclerView relatedList;
    private ProgressBar progressBar;
    private TextView noRelatedLabel;
    private RecordItemsAdapter adapter2;
    private BaseRecord record;
    private BaseRecord checkoutRecord;
    private BaseRecord holdRecord;
    private BaseRecord renewRecord;
    private BaseRecord accessRecord;
    private ProductDetails pendingItem; //For renew and return

    /**
     * The login dialog kinds share one tag, so opening any login prompt replaces whichever one is
     * already open.
     */
    private void showLoginPrompt() {
        FragmentManager fm = W0().r();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.a().l(loginFragment).g();
        }

        LoginFragment.newInstanceForScan(this).s3(fm, "login_fragment");
    }

    private void showFormatOptions(BaseRecord checkoutRecord) {
        FragmentManager fm = W0().r();
        Fragment formatOptionsFragment = fm.findFragmentByTag(formatOptionsFragmentTag);
        if (formatOptionsFragment != null) {
            fm.a().l(formatOptionsFragment).g();
        }

        ResourceFormatsPanelDialog.newInstance(this, checkoutRecord.getFormats()).s3(fm, formatOptionsFragmentTag);
    }

    private void showLoginPromptForHold() {
        FragmentManager fm = W0().r();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.a().l(loginFragment).g();
        }

        LoginFragment.newInstanceForPrimary(this).s3(fm, "login_fragment");
    }

    private void showImagePreview(BaseRecord record) {
        FragmentManager fm = W0().r();
        Fragment imagePreviewFragment = fm.findFragmentByTag(imagePreviewFragmentTag);
        if (imagePreviewFragment != null) {
            fm.a().l(imagePreviewFragment).g();
        }

        ImagePreviewDialog.newInstance(record.getImageUrl()).s3(fm, imagePreviewFragmentTag);
    }

    private void showLoginPromptForReturn() {
        FragmentManager fm = W0().r();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.a().l(loginFragment).g();
        }

        LoginFragment.newInstanceWithCallback(this).s3(fm, "login_fragment");
    }

    private void showLoginPromptForAccess() {
        FragmentManager fm = W0().r(); //Fragment manager
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.a().l(loginFragment).g();
        }

        LoginFragment.newInstanceForSecondary(this).s3(fm, "login_fragment");
    }

    private void showBranches() {
        FragmentManager fm = W0().r();
        Fragment branchesFragment = fm.findFragmentByTag("branches_fragment");
        if (branchesFragment != null) {
            fm.a().l(branchesFragment).g();
        }

        BranchesDialog.newInstance(this).s3(fm, "branches_fragment");
    }

    /**
     * Places the hold directly when a branch is already chosen or the settings do not require a
     * prompt. Otherwise it asks the user to continue, change the branch, or cancel. Cancel
     * (position 2) does nothing.
     */
    private void showHoldLocationDialog() {
        if(BranchLookup.isBranchSelected() || !AppInitializer.getAppSettings().shouldPromptForBranch()) {
            placeHold(holdRecord);
            return;
        }

        CharSequence[] choices = {d1().getString(R.string.HOLD_LOCATION_MSG_CONTINUE_BUTTON),
                d1().getString(R.string.HOLD_LOCATION_MSG_CHANGE_BUTTON),
                d1().getString(R.string.HOLD_LOCATION_MSG_CANCEL_BUTTON)};

        AlertDialog.Builder builder = new AlertDialog.Builder(W0());
        // This path assumes getSelectedBranch returns a branch whenever prompting is needed.
        String title = d1().getString(R.string.HOLD_LOCATION_MSG_DETAIL) + " " + BranchLookup.getSelectedBranch().getName();
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if(position == 0) {
                    placeHold(holdRecord);
                } else if(position == 1) {
                    showBranches();
                }
            }
        });

        builder.show();
    }

    /**
     * Dismisses the dialog by tag; when none is showing, this does nothing.
     */
    private void dismissAccessOptions() {
        androidx.fragment.app.c_2 accessOptionsFragment = (androidx.fragment.app.c_2) this.W0().r().findFragmentByTag(accessOptionsFragmentTag);
        if (accessOptionsFragment != null) {
            accessOptionsFragment.k3();
        }
    }

    private void dismissFormatOptions() {
        androidx.fragment.app.c_2 formatOptionsFragment = (androidx.fragment.app.c_2) this.W0().r().findFragmentByTag(formatOptionsFragmentTag);
        if (formatOptionsFragment != null) {
            formatOptionsFragment.k3();
        }
    }

    private void dismissBranches() {
        androidx.fragment.app.c_2 branchesFragment = (androidx.fragment.app.c_2) this.W0().r().findFragmentByTag("branches_fragment");
        if (branchesFragment != null) {
            branchesFragment.k3();
        }
    }

    private void dismissSampleOptions() {
        androidx.fragment.app.c_2 sampleOptionsFragment = (androidx.fragment.app.c_2) this.W0().r().findFragmentByTag(sampleOptionsFragmentTag);
        if (sampleOptionsFragment != null) {
            sampleOptionsFragment.k3();
        }
    }

    private void loadRelatedItems(String isbn) {
        progressBar.setVisibility(View.VISIBLE);
        RelatedService.fetchRelated(this, isbn);
    }

    private void placeHold(BaseRecord holdRecord) {
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.openOnlineRecord(this, holdRecord, this.W0());
    }

    @Override
    public void onRenew(Object item) {
        renewItem(item);
    }

    @Override
    public void onSample(Object item) {
        BaseRecord record = (BaseRecord) item;
        if(record != null) {
            FragmentManager fm = W0().r();
            Fragment sampleOptionsFragment = fm.findFragmentByTag(sampleOptionsFragmentTag);
            if (sampleOptionsFragment != null) {
                fm.a().l(sampleOptionsFragment).g();
            }

            SampleOptionsDialog.newInstance(this, record.getSamples()).s3(fm, sampleOptionsFragmentTag);
        }

    }

    /**
     * After login for scan, resumes the checkout with the record saved in onCheckout.
     */
    @Override
    public void onScanAuthenticated() {
        showFormatOptions(checkoutRecord);
    }

    /**
     * Any related-items failure shows the empty state rather than an error message.
     */
    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        relatedList.setVisibility(View.INVISIBLE);
        noRelatedLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReadItem(Object item) {
        showAccessOptions(item);
    }

    /**
     * pendingItem is stored before the dialog opens because the confirm callback reads it later.
     * Starting another action first replaces it.
     */
    public void confirmRenew(Object item) {
        pendingItem = (ProductDetails) item;
        String title = d1().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_TITLE);
        String detail = d1().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_DETAIL);
        String positive = d1().getString(R.string.GLOBAL_CONFIRM_YES);
        String negative = d1().getString(R.string.GLOBAL_CONFIRM_NO);

        // Negative is passed before positive, matching the order PageMath.showConfirmDialog
        // expects here.
        PageMath.showConfirmDialog(W0(), title, detail, negative, positive, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                progressBar.setVisibility(View.VISIBLE);
                EbookFacade.renew(RecordActionsFragment.this, pendingItem.getId());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onHoldError(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) W0()).showMessageDialog(W0().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_TITLE),
                W0().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_DETAIL));
    }

    @Override
    public void onCheckoutCancel(String source) {
        dismissFormatOptions();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.openRecordForSource(this, checkoutRecord, source);
    }

    /**
     * Opens the online URL for the record saved in onOnline once secondary login completes. It
     * does nothing if no record was saved.
     */
    @Override
    public void onSecondaryAuthenticated() {
        if (accessRecord != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessRecord.getOnlineUrl())));
        }
    }

    @Override
    public void onFormatsError(String type) {
        progressBar.setVisibility(View.GONE);
        String message = d1().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) W0()).showMessageDialog("Unable to retrieve formats", message);
    }

    @Override
    public void onHold(Object item) {
        holdRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedHold(holdRecord.getId());

        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForHold();
        } else {
            showHoldLocationDialog();
        }
    }

    @Override
    public void onPrimaryAuthenticated() {
        showHoldLocationDialog();
    }

    @Override
    public void onLoadComplete() {
        adapter2.onLoadComplete();
    }

    /**
     * The listener handed to the adapter is this fragment, but only while attached. Y1 clears it
     * again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemActionListener = this;
    }

    @Override
    public void onCatalog(Object item) {
        BaseRecord record = (BaseRecord) item;
        AnalyticsEvents.trackRelatedCatalog(record.getId());

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.getCatalogUrl()));
        startActivity(browserIntent);
    }

    @Override
    public void onBranchSelected() {
        dismissBranches();
        showHoldLocationDialog();
    }

    @Override
    public void onCheckout(Object item) {
        checkoutRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedCheckout(checkoutRecord.getId());

        if(!AccountSession.isLoggedIn()) { //Show login for scan.
            showLoginPrompt();
        } else {
            showFormatOptions(checkoutRecord);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Record Related");

        View view = inflater.inflate(R.layout.fragment_record_related_items_list, container, false);

        noRelatedLabel = (TextView) view.findViewById(R.id.no_related_label);
        progressBar = (ProgressBar) view.findViewById(R.id.related_progress);

        relatedList = (RecyclerView) view.findViewById(R.id.related_list_view);
        relatedList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // With no ISBN, related items are never requested and the empty state is shown
        // immediately.
        if (record.getIsbn() == null || record.getIsbn().isEmpty()) {
            relatedList.setVisibility(View.INVISIBLE);
            noRelatedLabel.setVisibility(View.VISIBLE);
        } else {
            loadRelatedItems(record.getIsbn());
        }

        return view;
    }

    /**
     * Relies on renewRecord having been set by onRead before this callback arrives.
     */
    @Override
    public void onTertiaryAuthenticated() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(renewRecord.getReadUrl())));
    }

    @Override
    public void Y1() {
        super.Y1();
        itemActionListener = null;
    }

    @Override
    public void onItemClick(Object item) {
        BaseRecord record = (BaseRecord) item;
        AnalyticsEvents.trackRelatedDetails(record.getId());

        ResourceTypeRouter.openRecordDetails(record, W0());
    }

    @Override
    public void onRead(Object item) {
        renewRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedReadMore(renewRecord.getId());

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(renewRecord.getReadUrl())));
    }

    @Override
    public void onCoverClick(BaseRecord record) {
        showImagePreview(record);
    }

    @Override
    public void onRenewError(String message) {
        progressBar.setVisibility(View.GONE);
        String detail;
        // Server messages are matched against localized strings to pick a specific explanation.
        // Any other message falls back to the generic renew failure.
        if (message.equals(d1().getString(R.string.ITEM_FILLS_A_HOLD_REQUEST_NOT_ALLOWED_TO_RENEW))) {
            detail = d1().getString(R.string.ITEMS_OUT_RENEW_FAIL_FILLS_HOLD_REQUEST);
        } else if (message.equals(d1().getString(R.string.ITEM_HAS_EXCEEDED_RENEWAL_LIMIT_NOT_ALLOWED_TO_RENEW))) {
            detail = d1().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);
        } else {
            detail = d1().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);
        }

        String title = d1().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);
        ((MainActivity) W0()).showMessageDialog(title, detail);
    }

    /**
     * Builds a new adapter for each result set using the listener from onAttach. The list and
     * label visibility mirror HoldingsFragment: empty shows the label.
     */
    @Override
    public void onResults(List<Object> results) {
        progressBar.setVisibility(View.GONE);
        adapter2 = new RecordItemsAdapter(results, itemActionListener, this.W0());
        relatedList.setAdapter(adapter2);

        if (results.size() == 0) {
            relatedList.setVisibility(View.INVISIBLE);
            noRelatedLabel.setVisibility(View.VISIBLE);
        } else {
            relatedList.setVisibility(View.VISIBLE);
            noRelatedLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Login is checked before the URL is opened, so a logged-out user gets a login prompt and the
     * URL is dropped. A null or empty URL opens nothing.
     */
    @Override
    public void onUrlLoaded(String url) {
        progressBar.setVisibility(View.GONE);

        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForReturn();
        } else if (url != null && !url.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onHoldEmpty(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) W0()).showMessageDialog(W0().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_TITLE),
                W0().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_DETAIL));
    }

    @Override
    public void onHoldSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCheckoutError(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) W0()).showMessageDialog(W0().getResources().getString(R.string.CHECKOUT_FAIL_MSG_TITLE),
                W0().getResources().getString(R.string.CHECKOUT_FAIL_MSG_DETAIL));
    }

    /**
     * The login prompt is shown together with the expired-session message so the user can sign in
     * again.
     */
    @Override
    public void onSessionTimeout() {
        progressBar.setVisibility(View.GONE);
        showLoginPromptForReturn();
        ((MainActivity) W0()).showMessageDialog(W0().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_TITLE),
                W0().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_DETAILS));
    }

    @Override
    public void onReturnError(String message) {
        progressBar.setVisibility(View.GONE);
        String title = d1().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_TITLE);
        String detail = d1().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) W0()).showMessageDialog(title, detail);
    }

    /**
     * The progress bar is shown and hidden at once because startActivity returns immediately.
     */
    @Override
    public void onFormatClick(String url) {
        dismissSampleOptions();
        progressBar.setVisibility(View.VISIBLE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Despite the failure callback, this shows the renew success strings and then reloads the
     * pending item. That reload requires pendingItem to have been set by confirmRenew.
     */
    @Override
    public void onRenewFailure(String message) {
        progressBar.setVisibility(View.GONE);
        String title = d1().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_TITLE);
        String detail = d1().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_DETAIL);
        ((MainActivity) W0()).showMessageDialog(title, detail);
        progressBar.setVisibility(View.VISIBLE);
        pendingItem.load(this);
    }

    @Override
    public void onOnline(Object item) {
        accessRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedReadOnline(accessRecord.getId());

        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForAccess();
        } else {
            String url = accessRecord.getOnlineUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onReturn(Object item) {
        confirmReturn(item);
    }

    public void showAccessOptions(Object item) {
        pendingItem = (ProductDetails) item;
        FragmentManager fm = W0().r();
        Fragment accessOptionsFragment = fm.findFragmentByTag(accessOptionsFragmentTag);
        if (accessOptionsFragment != null) {
            fm.a().l(accessOptionsFragment).g();
        }

        ResourceFormatsDialog.newInstance(this, pendingItem.getFormats()).s3(fm, accessOptionsFragmentTag);
    }

    /**
     * Reloads the checked-out record after success so its displayed state is refreshed.
     * onLoadComplete forwards to the adapter.
     */
    @Override
    public void onCheckoutSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) W0()).showMessageDialog(W0().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_TITLE),
                W0().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_DETAIL));

        checkoutRecord.load(this);
    }

    /**
     * Reloads the returned item; this requires pendingItem to have been set by confirmReturn.
     */
    @Override
    public void onReturnSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        String title = d1().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_TITLE);
        String detail = d1().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_DETAIL);
        ((MainActivity) W0()).showMessageDialog(title, detail);
        pendingItem.load(this);
    }

    @Override
    public void onConnect(Object item) {
        BaseRecord record = (BaseRecord) item;
        AnalyticsEvents.trackRelatedConnect(record.getId());

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.getConnectUrl()));
        startActivity(browserIntent);
    }

    public void renewItem(Object item) {
        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForReturn();
        } else {
            confirmRenew(item);
        }
    }

    /**
     * Uses the item saved by showAccessOptions, dismissing the options dialog before the request
     * is sent.
     */
    @Override
    public void onAccessCodeEntered(String accessCode) {
        progressBar.setVisibility(View.VISIBLE);
        dismissAccessOptions();
        EbookFacade.accessWithCode(this, pendingItem.getId(), accessCode);
    }

    public void confirmReturn(Object item) {
        pendingItem = (ProductDetails) item;
        String title = d1().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_TITLE);
        String detail = d1().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_DETAIL);
        String positive = d1().getString(R.string.GLOBAL_CONFIRM_YES);
        String negative = d1().getString(R.string.GLOBAL_CONFIRM_NO);

        PageMath.showConfirmDialog(W0(), title, detail, negative, positive, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                progressBar.setVisibility(View.VISIBLE);
                EbookFacade.returnItem(RecordActionsFragment.this, pendingItem.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Must be called before onCreateView, which reads the record's ISBN without a null check.
     */
    public void setRecord(BaseRecord record) {
        this.record = record;
    }
}
