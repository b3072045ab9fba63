/*
 * Lists items related to a record's ISBN in a RecyclerView and carries out the actions the user
 * picks on them: hold, checkout, renew, return, sample, read, online access and catalog or connect
 * links. Each action saves its item in a field (holdRecord, checkoutRecord, readRecord,
 * accessRecord or pendingItem). If no one is logged in, a login dialog opens and the matching
 * authenticated callback later resumes from that field; otherwise the action continues at once.
 * Dialogs are looked up by tag in the activity's fragment manager. Service callbacks hide the
 * progress bar and report results through MainActivity's message dialog.
 */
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
import app.callbacks.CheckoutCallback;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;
import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;
import util.PageMath;
import ebook.EbookFacade;
import callbacks2.LoadCallback2;
import app.related.RelatedService;

import java.util.List;

public class RecordActionsFragment extends Fragment implements ResultListener, CheckoutCallback,
        RecordItemsAdapter.RecordActionListener, HoldCallback, LoginFragment.LoginCallback,
        CheckoutCancelCallback, BranchesAdapter.BranchSelectionListener, FormatListAdapter.FormatSelectionListener,
        EResourceFormatsAdapter.FormatClickListener, LoadCallback2, ResourceFormatsAdapter.ResourceFormatsListener,
        RenewCallback, ContentLinkCallback {

    /**
     * The tags let a dialog be found again: it is removed before a new one is shown, or dismissed
     * once a choice arrives.
     */
    private static String formatOptionsFragmentTag = "FROMAT_OPTIONS_FRAGMENT_TAG";
    private static String sampleOptionsFragmentTag = "SAMPLE_OPTIONS_FRAGMENT_TAG";
    private static String accessOptionsFragmentTag = "ACCESS_OPTIONS_FRAGMENT_TAG";
    private static String imagePreviewFragmentTag = "IMAGE_PREVIEW_FRAGMENT_TAG";

    /**
     * Passed to each new RecordItemsAdapter in onResults. It is null outside the attached period,
     * so an adapter built then gets a null listener.
     */
    private RecordItemsAdapter.RecordActionListener itemActionListener;
    private RecyclerView relatedList;
    private ProgressBar progressBar;
    private TextView noRelatedLabel;
    /**
     * Created only in onResults. onFinish forwards to it, so it must exist before any reload
     * started here finishes.
     */
    private RecordItemsAdapter adapter2;
    private BaseRecord record;
    /**
     * Set by onCheckout. It is read again by onScanAuthenticated after login, by onFormatsReady
     * for the checkout, and by onCheckoutSuccess for the reload.
     */
    private BaseRecord checkoutRecord;
    /**
     * Set by onHold. placeHold uses it after login, after the location dialog and after a branch
     * is chosen.
     */
    private BaseRecord holdRecord;
    private BaseRecord readRecord;
    private BaseRecord accessRecord;
    /**
     * Also set by showAccessOptions. Renew, return and access all overwrite it, so a later
     * callback acts on whichever of these items was picked last.
     */
    private ProductDetails pendingItem; //For renew and return

    /**
     * Any dialog already under the login tag is removed first, so only one login dialog is shown.
     * The four login prompts differ only in which LoginFragment factory they call, and so in how
     * the dialog reports back to this fragment.
     */
    private void showLoginPrompt() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.beginTransaction().remove(loginFragment).commit();
        }

        LoginFragment.newInstanceForScan(this).show(fm, "login_fragment");
    }

    private void showFormatOptions(BaseRecord checkoutRecord) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment formatOptionsFragment = fm.findFragmentByTag(formatOptionsFragmentTag);
        if (formatOptionsFragment != null) {
            fm.beginTransaction().remove(formatOptionsFragment).commit();
        }

        // onFormatsReady later closes this panel by the same tag before the checkout starts.
        ResourceFormatsPanelDialog.newInstance(this, checkoutRecord.getFormats()).show(fm, formatOptionsFragmentTag);
    }

    private void showLoginPromptForHold() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.beginTransaction().remove(loginFragment).commit();
        }

        LoginFragment.newInstanceForPrimary(this).show(fm, "login_fragment");
    }

    private void showImagePreview(BaseRecord record) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment imagePreviewFragment = fm.findFragmentByTag(imagePreviewFragmentTag);
        if (imagePreviewFragment != null) {
            fm.beginTransaction().remove(imagePreviewFragment).commit();
        }

        ImagePreviewDialog.newInstance(record.getImageUrl()).show(fm, imagePreviewFragmentTag);
    }

    private void showLoginPromptForReturn() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.beginTransaction().remove(loginFragment).commit();
        }

        LoginFragment.newInstanceWithCallback(this).show(fm, "login_fragment");
    }

    private void showLoginPromptForAccess() {
        FragmentManager fm = getActivity().getSupportFragmentManager(); //Fragment manager
        Fragment loginFragment = fm.findFragmentByTag("login_fragment");
        if (loginFragment != null) {
            fm.beginTransaction().remove(loginFragment).commit();
        }

        LoginFragment.newInstanceForSecondary(this).show(fm, "login_fragment");
    }

    private void showBranches() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment branchesFragment = fm.findFragmentByTag("branches_fragment");
        if (branchesFragment != null) {
            fm.beginTransaction().remove(branchesFragment).commit();
        }

        BranchesDialog.newInstance(this).show(fm, "branches_fragment");
    }

    /**
     * When BranchLookup reports a selected account, or the settings forbid changing the pickup
     * branch, the hold is placed at once with no dialog. Otherwise a three-choice dialog is shown,
     * titled with the branch name from BranchLookup's selected account.
     */
    private void showHoldLocationDialog() {
        if(BranchLookup.hasSelectedAccount() || !AppInitializer.getAppSettings().isPickupBranchUpdatable()) {
            placeHold(holdRecord);
            return;
        }

        CharSequence[] choices = {getContext().getString(R.string.HOLD_LOCATION_MSG_CONTINUE_BUTTON),
                getContext().getString(R.string.HOLD_LOCATION_MSG_CHANGE_BUTTON),
                getContext().getString(R.string.HOLD_LOCATION_MSG_CANCEL_BUTTON)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getContext().getString(R.string.HOLD_LOCATION_MSG_DETAIL) + " " + BranchLookup.getSelectedAccount().getBranchName();
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Position 0 places the hold and position 1 opens the branch list, whose
                // onBranchSelected comes back to this method. Position 2 (cancel) does nothing
                // besides the dialog closing on the click.
                if(position == 0) {
                    placeHold(holdRecord);
                } else if(position == 1) {
                    showBranches();
                }
            }
        });

        builder.show();
    }

    private void dismissAccessOptions() {
        // Each dismiss helper finds its dialog by tag and does nothing if none is showing.
        androidx.fragment.app.DialogFragment accessOptionsFragment = (androidx.fragment.app.DialogFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(accessOptionsFragmentTag);
        if (accessOptionsFragment != null) {
            accessOptionsFragment.dismiss();
        }
    }

    private void dismissFormatOptions() {
        androidx.fragment.app.DialogFragment formatOptionsFragment = (androidx.fragment.app.DialogFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(formatOptionsFragmentTag);
        if (formatOptionsFragment != null) {
            formatOptionsFragment.dismiss();
        }
    }

    private void dismissBranches() {
        androidx.fragment.app.DialogFragment branchesFragment = (androidx.fragment.app.DialogFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("branches_fragment");
        if (branchesFragment != null) {
            branchesFragment.dismiss();
        }
    }

    private void dismissSampleOptions() {
        androidx.fragment.app.DialogFragment sampleOptionsFragment = (androidx.fragment.app.DialogFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(sampleOptionsFragmentTag);
        if (sampleOptionsFragment != null) {
            sampleOptionsFragment.dismiss();
        }
    }

    private void loadRelatedItems(String isbn) {
        // The progress bar stays visible until onResults or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        RelatedService.fetchRelated(this, isbn);
    }

    private void placeHold(BaseRecord holdRecord) {
        // Every HoldCallback result method in this class hides this progress bar again.
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.placeHold(this, holdRecord, this.getActivity());
    }

    @Override
    public void onRenew(Object item) {
        renewItem(item);
    }

    @Override
    public void onSample(Object item) {
        // A null item passes the cast and then skips the block, so nothing opens. A format picked
        // in the sample dialog comes back in onFormatClick, which closes the dialog by its tag.
        BaseRecord record = (BaseRecord) item;
        if(record != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment sampleOptionsFragment = fm.findFragmentByTag(sampleOptionsFragmentTag);
            if (sampleOptionsFragment != null) {
                fm.beginTransaction().remove(sampleOptionsFragment).commit();
            }

            SampleOptionsDialog.newInstance(this, record.getSamples()).show(fm, sampleOptionsFragmentTag);
        }

    }

    @Override
    public void onScanAuthenticated() {
        // Resumes the checkout that onCheckout deferred for login, using the saved checkoutRecord.
        showFormatOptions(checkoutRecord);
    }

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

    public void confirmRenew(Object item) {
        // The item is saved before the dialog opens, because the confirm listener reads
        // pendingItem only when the user agrees. Declining sends no request.
        pendingItem = (ProductDetails) item;
        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_TITLE);
        String detail = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_DETAIL);
        String positive = getContext().getString(R.string.GLOBAL_CONFIRM_YES);
        String negative = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        PageMath.showConfirmDialog(getActivity(), title, detail, negative, positive, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // The progress bar stays visible until onRenewSuccess or onRenewError hides it.
                progressBar.setVisibility(View.VISIBLE);
                EbookFacade.renewItem(RecordActionsFragment.this, pendingItem.getId());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onHoldError(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_TITLE),
                getActivity().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_DETAIL));
    }

    @Override
    public void onFormatsReady(String source) {
        // The format panel is closed before the checkout starts. The checkout uses checkoutRecord
        // and the source chosen in the panel.
        dismissFormatOptions();
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.checkout(this, checkoutRecord, source);
    }

    @Override
    public void onSecondaryAuthenticated() {
        // Resumes the online access that onOnline deferred for login. Nothing opens if no online
        // item has been picked.
        if (accessRecord != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessRecord.getOnlineUrl())));
        }
    }

    @Override
    public void onFormatsFailed(String type) {
        progressBar.setVisibility(View.GONE);
        String message = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog("Unable to retrieve formats", message);
    }

    @Override
    public void onHold(Object item) {
        // The record is saved before any prompt, so that onPrimaryAuthenticated can go on to the
        // location dialog after login.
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
        // Goes on with the hold that onHold deferred for login.
        showHoldLocationDialog();
    }

    @Override
    public void onFinish() {
        adapter2.onFinish();
    }

    /**
     * The listener handed to the adapter is this fragment, but only while attached. onDetach clears it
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
        // Catalog and connect links open directly in the browser, with no login check.
        startActivity(browserIntent);
    }

    @Override
    public void onBranchSelected() {
        // After a branch is chosen, the location dialog is evaluated again. If BranchLookup now
        // reports a selected account, the hold is placed at once; otherwise the three choices show
        // again.
        dismissBranches();
        showHoldLocationDialog();
    }

    @Override
    public void onCheckout(Object item) {
        checkoutRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedCheckout(checkoutRecord.getId());

        // Without a login, onScanAuthenticated later opens the format panel for this same record.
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
        // Without a layout manager the RecyclerView lays out no items, so one is set before any
        // adapter arrives.
        relatedList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // With no record or no ISBN, related items are never requested and the empty state is shown
        // immediately.
        if (record == null || record.getIsbn() == null || record.getIsbn().isEmpty()) {
            relatedList.setVisibility(View.INVISIBLE);
            noRelatedLabel.setVisibility(View.VISIBLE);
        } else {
            loadRelatedItems(record.getIsbn());
        }

        return view;
    }

    /**
     * Relies on readRecord having been set by onRead before this callback arrives.
     */
    @Override
    public void onTertiaryAuthenticated() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readRecord.getReadUrl())));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemActionListener = null;
    }

    @Override
    public void onItemClick(Object item) {
        BaseRecord record = (BaseRecord) item;
        AnalyticsEvents.trackRelatedDetails(record.getId());

        ResourceTypeRouter.openRecordDetails(record, getActivity());
    }

    @Override
    public void onRead(Object item) {
        // Opens the read URL directly, with no login check.
        readRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedReadMore(readRecord.getId());

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(readRecord.getReadUrl())));
    }

    @Override
    public void onCoverClick(BaseRecord record) {
        showImagePreview(record);
    }

    @Override
    public void onRenewError(String message) {
        progressBar.setVisibility(View.GONE);
        String detail;
        // The service message must match one of two localized strings exactly to get a specific
        // detail. For example, a message equal to the renewal-limit string shows the renewal-limit
        // detail, and any other text shows the generic failure detail.
        if (message.equals(getContext().getString(R.string.ITEM_FILLS_A_HOLD_REQUEST_NOT_ALLOWED_TO_RENEW))) {
            detail = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_FILLS_HOLD_REQUEST);
        } else if (message.equals(getContext().getString(R.string.ITEM_HAS_EXCEEDED_RENEWAL_LIMIT_NOT_ALLOWED_TO_RENEW))) {
            detail = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);
        } else {
            detail = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);
        }

        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);
        ((MainActivity) getActivity()).showMessageDialog(title, detail);
    }

    @Override
    public void onResults(List<Object> results) {
        progressBar.setVisibility(View.GONE);
        // A new adapter is built for each result list, with the listener that is current at that
        // moment.
        adapter2 = new RecordItemsAdapter(results, itemActionListener, this.getActivity());
        relatedList.setAdapter(adapter2);

        if (results.size() == 0) {
            relatedList.setVisibility(View.INVISIBLE);
            noRelatedLabel.setVisibility(View.VISIBLE);
        } else {
            relatedList.setVisibility(View.VISIBLE);
            noRelatedLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onOpenUrl(String url) {
        progressBar.setVisibility(View.GONE);

        // Without a login, the login prompt opens and the url is dropped. A null or empty url with
        // a login opens nothing.
        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForReturn();
        } else if (url != null && !url.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onHoldEmpty(String message) {
        // Shows the success title and detail; the message argument is not used.
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_TITLE),
                getActivity().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_DETAIL));
    }

    @Override
    public void onHoldSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCheckoutError(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.CHECKOUT_FAIL_MSG_TITLE),
                getActivity().getResources().getString(R.string.CHECKOUT_FAIL_MSG_DETAIL));
    }

    @Override
    public void onSessionTimeout() {
        progressBar.setVisibility(View.GONE);
        // Both the login prompt and the expiry message are shown.
        showLoginPromptForReturn();
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_TITLE),
                getActivity().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_DETAILS));
    }

    @Override
    public void onReturnError(String message) {
        progressBar.setVisibility(View.GONE);
        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_TITLE);
        String detail = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, detail);
    }

    @Override
    public void onFormatClick(String url) {
        dismissSampleOptions();
        // startActivity returns without waiting for the opened activity, so the progress bar is
        // hidden again within the same call.
        progressBar.setVisibility(View.VISIBLE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRenewSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_TITLE);
        String detail = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, detail);
        // After the message, the progress bar is shown again while pendingItem reloads with this
        // fragment as its callback.
        progressBar.setVisibility(View.VISIBLE);
        pendingItem.load(this);
    }

    @Override
    public void onOnline(Object item) {
        accessRecord = (BaseRecord) item;
        AnalyticsEvents.trackRelatedReadOnline(accessRecord.getId());

        // Without a login, onSecondaryAuthenticated opens the saved accessRecord's URL afterwards.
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
        // The access code chosen in this dialog arrives in onAccessGranted, which uses this same
        // pendingItem.
        pendingItem = (ProductDetails) item;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment accessOptionsFragment = fm.findFragmentByTag(accessOptionsFragmentTag);
        if (accessOptionsFragment != null) {
            fm.beginTransaction().remove(accessOptionsFragment).commit();
        }

        ResourceFormatsDialog.newInstance(this, pendingItem.getFormats()).show(fm, accessOptionsFragmentTag);
    }

    /**
     * Reloads the checked-out record after success so its displayed state is refreshed.
     * onFinish forwards to the adapter.
     */
    @Override
    public void onCheckoutSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_TITLE),
                getActivity().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_DETAIL));

        checkoutRecord.load(this);
    }

    @Override
    public void onReturnSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_TITLE);
        String detail = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(title, detail);
        // pendingItem is reloaded to refresh its state, but unlike after a renewal, no progress
        // bar is shown here.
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
        // Renewal uses the same login prompt as returns and session timeouts.
        if (!AccountSession.isLoggedIn()) {
            showLoginPromptForReturn();
        } else {
            confirmRenew(item);
        }
    }

    @Override
    public void onAccessGranted(String accessCode) {
        progressBar.setVisibility(View.VISIBLE);
        // The access dialog is closed before the content link is requested for pendingItem's id.
        dismissAccessOptions();
        EbookFacade.fetchContentLink(this, pendingItem.getId(), accessCode);
    }

    public void confirmReturn(Object item) {
        // Confirming a return sends EbookFacade.cancelCheckout for pendingItem's id. Declining
        // sends nothing.
        pendingItem = (ProductDetails) item;
        String title = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_TITLE);
        String detail = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_DETAIL);
        String positive = getContext().getString(R.string.GLOBAL_CONFIRM_YES);
        String negative = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        PageMath.showConfirmDialog(getActivity(), title, detail, negative, positive, new PageMath.ConfirmListener<DialogInterface>() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                progressBar.setVisibility(View.VISIBLE);
                EbookFacade.cancelCheckout(RecordActionsFragment.this, pendingItem.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Should be called before onCreateView, which reads the record's ISBN; without a record the
     * empty state is shown.
     */
    public void setRecord(BaseRecord record) {
        this.record = record;
    }
}
