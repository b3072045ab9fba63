/*
 * Builds the details screen for one record and runs the account actions on it. onCreateView binds
 * each button to a private action method, draws the details, starts a load if the record is not
 * yet loaded, and calls refreshButtons, which shows or hides each button from ResourceTypeRouter
 * checks. Actions that need an account first check AccountSession; when signed out they open a
 * LoginFragment variant whose authenticated callback carries on with the next step. Hold,
 * checkout, renew, return and content-link requests go out through ResourceTypeRouter or
 * EbookFacade with this fragment as the callback. Their results hide the progress bar, show a
 * message through MainActivity, and in some cases reload the record so that onFinish redraws the
 * screen.
 */
package app.citations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.catalog.ProductDetails;
import app.config.BaseRecord;
import app.account3.LoginFragment;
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
import app.records.ui.ResourceFormatsAdapter;

import callbacks.HoldCallback;
import callbacks.RenewCallback;

import com.oblania.stacksmobile.activities.MainActivity;
import com.oblania.stacksmobile.theme.ThemedSmallButton;
import com.stacksdiscovery.jplib.R;

import account.AccountSession;

import util.PageMath;

import app.callbacks.CheckoutCallback;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;

import ebook.EbookFacade;

import callbacks2.LoadCallback2;
import callbacks2.ViewHandler;

import java.util.ArrayList;

/**
 * Details screen for one record. It shows the action buttons the record allows and answers the
 * callbacks from the login, hold, checkout, renew, return, citation and format flows. Every
 * callback assumes `item` is set, through setItem or a row action, or by onCreateView from the
 * record the tabs show.
 */
public class RecordDetailsFragment extends Fragment implements HoldCallback, LoginFragment.LoginCallback, BranchesAdapter.BranchSelectionListener, ViewHandler, CitationsFragment.CloseListener, LoadCallback2, CheckoutCallback, FormatListAdapter.FormatSelectionListener, EResourceFormatsAdapter.FormatClickListener, CheckoutCancelCallback, RenewCallback, ContentLinkCallback, ResourceFormatsAdapter.ResourceFormatsListener {

    /**
     * Citation entries for the citations dialog. The list starts empty and onItemsLoaded replaces
     * it as a whole; showCitations passes whatever list is held when it runs.
     */
    private ArrayList<Object> citations = new ArrayList<>();

    /**
     * The record that every action and callback works on. readItem, confirmReturn and confirmRenew
     * overwrite it with their argument cast to ProductDetails, so those casts throw
     * ClassCastException if they get any other non-null type.
     */
    private BaseRecord item;

    /**
     * Visible only when ResourceTypeRouter.canRequest accepts the record; tapping it runs hold().
     */
    private Button holdButton;

    private Button readOnlineButton;

    private Button connectButton;

    private Button catalogButton;

    private Button checkoutButton;

    private Button sampleButton;

    /**
     * These three share one rule in refreshButtons. They are all shown when
     * ResourceTypeRouter.isBookmarked is true and all hidden otherwise.
     */
    public Button renewButton, returnButton, readButton;

    /**
     * A themed button whose setEnabledColor is switched together with setEnabled, so that its look
     * matches its state.
     */
    private ThemedSmallButton citationsButton;

    private TextView titleView;

    private TextView detailsView;

    private ImageView coverImage;

    /**
     * Shared by every asynchronous request. It is shown before a request or reload and hidden by
     * the matching result callback or by onFinish.
     */
    private ProgressBar progressBar;

    /**
     * Shown only when ResourceTypeRouter.hasOnlineUrl is true. Its visibility is set in
     * updateDetails rather than refreshButtons, so it follows each redraw of the details.
     */
    private Button onlineButton;

    /**
     * Fragment manager tags. Every show method except showCitations removes any fragment already
     * under its tag before showing a new one, and the dismiss helpers find dialogs by the same
     * tags.
     */
    private static String citationsTag = "citations_fragment";

    private static String loginTag = "login_fragment";

    private static String branchesTag = "branches_fragment";

    private static String formatOptionsTag = "FORMAT_OPTIONS_FRAGMENT_TAG";

    private static String sampleOptionsTag = "SAMPLE_OPTIONS_FRAGMENT_TAG";

    private static String accessOptionsTag = "ACCESS_OPTIONS_FRAGMENT_TAG";

    private static String imagePreviewTag = "IMAGE_PREVIEW_FRAGMENT_TAG";

    /**
     * Shows options for having a hold placed on the item when there is no default branch
     * and the app settings require a location choice:
     * 1. Continue - places the hold
     * 2. Change - shows the branches to choose from
     * 3. Cancel - do nothing
     */
    private void showLocationChoice() {
        // The hold is placed at once when a branch account is already selected, or when the
        // settings do not allow the pickup branch to be changed. In both cases no choice is
        // offered.
        if(BranchLookup.hasSelectedAccount() || !AppInitializer.getAppSettings().isPickupBranchUpdatable()) {
            placeHold();
        }else{

            // The order of these labels sets the `which` index used in the listener below. Index 0
            // places the hold, 1 opens the branch list, and 2 (cancel) matches neither branch and
            // does nothing; AlertDialog closes the list on any tap.
            final CharSequence[] options = {
                    getContext().getString(R.string.HOLD_LOCATION_MSG_CONTINUE_BUTTON),
                    getContext().getString(R.string.HOLD_LOCATION_MSG_CHANGE_BUTTON),
                    getContext().getString(R.string.HOLD_LOCATION_MSG_CANCEL_BUTTON)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title is the prompt text followed by one space and the branch name of the
            // currently selected account.
            builder.setTitle(getContext().getString(R.string.HOLD_LOCATION_MSG_DETAIL) + " "  + BranchLookup.getSelectedAccount().getBranchName());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        placeHold();
                    }else if(which == 1) {
                        // A branch picked from the list reaches onBranchSelected, which asks this
                        // question again instead of placing the hold directly.
                        showBranches();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Supplies drawables for image tags in the details HTML. Only one exact source string maps to
     * the bundled help logo; any other source gets null from this getter.
     */
    private class HelpLogoImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            if(source.equals("https://help.overdrive.com/en-us/resources/images/siteui/odlogo-mobile.png")) {
                Drawable d = getResources().getDrawable(R.drawable.odlogo_help);
                // An ImageSpan sizes itself from the drawable's bounds, so the bounds are set to
                // the drawable's own intrinsic size; without them the logo would take no space.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }else{
               return null;
            }
        }

    }

    /**
     * Dismisses the access options
     */
    private void dismissAccessOptions() {
        // Each dismiss helper finds its dialog by tag and does nothing when no such fragment
        // exists, so calling one before its dialog opens, or twice, has no effect.
        DialogFragment accessDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(accessOptionsTag);
        if(accessDialog != null) {
            accessDialog.dismiss();
        }
    }

    /**
     * Dismisses the format options
     */
    private void dismissFormatOptions() {
        // Called from onFormatsReady, so the formats panel closes before the checkout request
        // starts.
        DialogFragment formatsDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(formatOptionsTag);
        if(formatsDialog != null) {
            formatsDialog.dismiss();
        }
    }

    /**
     * Dismisses the branches dialog
     */
    private void dismissBranches() {
        // Called from onBranchSelected before the location choice is shown again.
        DialogFragment branches = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(branchesTag);
        if(branches != null) {
            branches.dismiss();
        }
    }

    /**
     * Dismisses the sample options
     */
    private void dismissSampleOptions() {
        // Called from onFormatClick before the chosen sample link opens.
        DialogFragment sampleDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(sampleOptionsTag);
        if(sampleDialog != null) {
            sampleDialog.dismiss();
        }
    }

    /**
     * Places a hold on the item
     */
    private void placeHold() {
        // Shown before the request is sent. This fragment is passed in, and each of its hold
        // callbacks (success, empty, error) hides the bar.
        progressBar.setVisibility(View.VISIBLE);
        ResourceTypeRouter.placeHold(this, item, getActivity());
    }

    /**
     * Opens up the read online link for the record
     */
    private void openReadOnline() {
        // Tracked before the link opens. The record's read-online URL goes to whatever app handles
        // ACTION_VIEW for it, and no sign-in check is made here.
        AnalyticsEvents.trackRecordReadMore(item.getTitleLine());
        Uri eLinkUri = Uri.parse(item.getReadOnlineUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, eLinkUri));
    }

    /**
     * Show/hide all the buttons
     */
    private void refreshButtons() {

        // Each block applies one ResourceTypeRouter check to the current item: VISIBLE when it
        // passes, GONE (removed from the layout) otherwise. This runs at creation and again from
        // onFinish after every load, so the reloads after checkout, renew and return redraw the
        // buttons.
        if (ResourceTypeRouter.canRequest(item)) {
            holdButton.setVisibility(View.VISIBLE);
        }else{
            holdButton.setVisibility(View.GONE);
        }

        if (ResourceTypeRouter.hasEResourceLink(item)) {
            readOnlineButton.setVisibility(View.VISIBLE);
        }else{
            readOnlineButton.setVisibility(View.GONE);
        }

        if (ResourceTypeRouter.hasConnectUrl(item)) {
            connectButton.setVisibility(View.VISIBLE);
        }else{
            connectButton.setVisibility(View.GONE);
        }

        if (ResourceTypeRouter.hasCatalogUrl(item)) {
            catalogButton.setVisibility(View.VISIBLE);
        }else{
            catalogButton.setVisibility(View.GONE);
        }

        // The citations button starts visible only when this call returns true. onItemsLoaded
        // and onError later show it or hide it again.
        if (ResourceTypeRouter.handleDiscoveryAction(item, this)) {
            citationsButton.setVisibility(View.VISIBLE);
        }else{
            citationsButton.setVisibility(View.GONE);
        }

        // The checkout and sample buttons are checked independently of each other and of the hold
        // button, so a record can show several of them at once.
        if (ResourceTypeRouter.isAvailableItem(item)) {

            checkoutButton.setVisibility(View.VISIBLE);

        }else{

            checkoutButton.setVisibility(View.GONE);

        }

        if (ResourceTypeRouter.isFullText(item)) {

            sampleButton.setVisibility(View.VISIBLE);

        }else{

            sampleButton.setVisibility(View.GONE);

        }

        if (ResourceTypeRouter.isBookmarked(item)) {

            renewButton.setVisibility(View.VISIBLE);

            returnButton.setVisibility(View.VISIBLE);

            readButton.setVisibility(View.VISIBLE);

        }else{

            renewButton.setVisibility(View.GONE);

            returnButton.setVisibility(View.GONE);

            readButton.setVisibility(View.GONE);

        }

        // When there is no cover bitmap the image is hidden. A later refresh that does find a
        // bitmap (the results list loads it in the background) shows the image again.
        if(item.getCoverBitmap() != null) {

            coverImage.setImageBitmap(item.getCoverBitmap());

            coverImage.setVisibility(View.VISIBLE);

        }else{

            coverImage.setVisibility(View.GONE);

        }

    }

    /**
     * Show a dialog to login
     */
    private void showSignIn() {

        // Used by checkout when the user is signed out. The scan variant resumes through
        // onScanAuthenticated, whose body is empty here, so signing in does not by itself continue
        // the checkout.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment loginDialog = manager.findFragmentByTag(loginTag);

        if (loginDialog != null) {

            // Any login dialog still registered under the tag is removed before the new one is
            // shown, because all four login variants share loginTag.
            manager.beginTransaction().remove(loginDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment newFragment = LoginFragment.newInstanceForScan(this);

        newFragment.show(manager, loginTag);

    }

    /**
     * Opens the formats panel with the given record's formats. onFormatsReady, the listener method
     * that starts the checkout, dismisses this panel by the same tag.
     */
    private void showFormatOptions(BaseRecord record) {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment fragmentDialog = manager.findFragmentByTag(formatOptionsTag);

        if (fragmentDialog != null) {

            manager.beginTransaction().remove(fragmentDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment newFragment = ResourceFormatsPanelDialog.newInstance(this, record.getFormats());

        newFragment.show(manager, formatOptionsTag);

    }

    /**
     * Displays the citations dialog
     */
    private void showCitations() {

        // Any earlier fragment under this tag is not removed first. The dialog is closed through
        // close(), which dismisses it by tag.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        // Create and show the dialog.
        DialogFragment citationsDialog = CitationsFragment.newInstance(this, citations);

        citationsDialog.show(manager, citationsTag);

    }

    /**
     * Shows a dialog to login before placing a hold
     */
    private void showSignInForAccess() {

        // The primary login variant. Its onPrimaryAuthenticated callback calls showLocationChoice,
        // so the hold continues after sign-in.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment loginDialog = manager.findFragmentByTag(loginTag);

        if (loginDialog != null) {

            manager.beginTransaction().remove(loginDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment loginDialogFragment = LoginFragment.newInstanceForPrimary(this);

        loginDialogFragment.show(manager, loginTag);

    }

    /**
     * Shows the record's cover URL in a preview dialog. The parameter hides the field of the same
     * name, and onCreateView passes the field's value at the moment of the tap.
     */
    private void showImagePreview(BaseRecord item) {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment previewDialog = manager.findFragmentByTag(imagePreviewTag);

        if (previewDialog != null) {

            manager.beginTransaction().remove(previewDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment previewDialogFragment = ImagePreviewDialog.newInstance(item.getCoverUrl());

        previewDialogFragment.show(manager, imagePreviewTag);

    }

    /**
     * Displays the sign in dialog for renew
     */
    private void showSignInForRenew() {

        // The secondary login variant, opened by renew, onOpenUrl and onSessionTimeout. Its
        // callback, onSecondaryAuthenticated, opens the record's online URL rather than repeating
        // the renew.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment loginDialog = manager.findFragmentByTag(loginTag);

        if (loginDialog != null) {

            manager.beginTransaction().remove(loginDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment secondaryLogin = LoginFragment.newInstanceForSecondary(this);

        secondaryLogin.show(manager, loginTag);

    }

    /**
     * Displays the login dialog before opening the online link
     */
    private void showSignInForOnline() {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment loginDialog = manager.findFragmentByTag(loginTag);

        if (loginDialog != null) {

            manager.beginTransaction().remove(loginDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment tertiaryLogin = LoginFragment.newInstanceWithCallback(this);

        tertiaryLogin.show(manager, loginTag);

    }

    /**
     * Lists branches to choose from. The choice arrives at onBranchSelected, which closes this
     * dialog through branchesTag.
     */
    private void showBranches() {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment branchesDialog = manager.findFragmentByTag(branchesTag);

        if (branchesDialog != null) {

            manager.beginTransaction().remove(branchesDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment branches = BranchesDialog.newInstance(this);

        branches.show(manager, branchesTag);

    }

    /**
     * Checks an item out
     */
    private void checkout() {

        // The checkout is tracked before the sign-in check, so a tap while signed out is still
        // counted.
        AnalyticsEvents.trackRecordCheckout(item.getTitleLine());

        if (!AccountSession.isLoggedIn()) {

            showSignIn();

        }else{

            showFormatOptions(item);

        }

    }

    /**
     * Place a hold on an item
     */
    private void hold() {

        // When signed out, the primary login runs and later continues at showLocationChoice; when
        // signed in, that choice is shown at once.
        AnalyticsEvents.trackRecordHold(item.getTitleLine());

        if (!AccountSession.isLoggedIn()) {

            showSignInForAccess();

        }else{

            showLocationChoice();

        }

    }

    private void updateDetails() {

        // The HTML is rebuilt from the record on every call, with the help-logo image getter and
        // no tag handler. LinkMovementMethod replaces the ScrollingMovementMethod set in
        // onCreateView so links in the text respond to taps, and scrolling still works because it
        // extends ScrollingMovementMethod.
        detailsView.setText(Html.fromHtml(item.getDetailsHtml(), new HelpLogoImageGetter(), null));

        detailsView.setMovementMethod(LinkMovementMethod.getInstance());

        detailsView.setLinksClickable(true);

        if(ResourceTypeRouter.hasOnlineUrl(item)) {

            onlineButton.setVisibility(View.VISIBLE);

        }else{

            onlineButton.setVisibility(View.GONE);

        }

    }

    /**
     * Opens up the eds catalog item url link
     */
    private void openCatalog() {

        // Opens the record's catalog URL in an app chosen by the system. Unlike openOnline, no
        // sign-in check is made.
        AnalyticsEvents.trackRecordCatalog(item.getTitleLine());

        Uri catalogItemUri = Uri.parse(item.getCatalogUrl());

        // Create an implicit Intent by using the Intent constructor.
        Intent intent = new Intent(Intent.ACTION_VIEW, catalogItemUri);

        startActivity(intent);

    }

    /**
     * Opens up the online url in a browser, after prompting the user to login
     */
    private void openOnline() {

        AnalyticsEvents.trackRecordReadOnline(item.getTitleLine());

        if (!AccountSession.isLoggedIn()) {

            // After login, onTertiaryAuthenticated opens the online URL.
            showSignInForOnline();

        }else{

            // When signed in, the record's online URL opens directly.
            Uri connectItemUri = Uri.parse(item.getOnlineUrl());

            // Create an implicit Intent by using the Intent constructor.
            Intent intent = new Intent(Intent.ACTION_VIEW, connectItemUri);

            startActivity(intent);

        }

    }

    private void showSampleOptions() {

        // This is the only action method that checks for a null record; with no record set, the
        // tap does nothing. onFormatClick closes this dialog by sampleOptionsTag before opening
        // the chosen link.
        if(item != null) {

            FragmentManager manager = getActivity().getSupportFragmentManager();

            Fragment formatsDialog = manager.findFragmentByTag(sampleOptionsTag);

            if (formatsDialog != null) {

                manager.beginTransaction().remove(formatsDialog).commit();

            }

            // Create and show the dialog.
            DialogFragment newFragment = SampleOptionsDialog.newInstance(this, item.getSamples());

            newFragment.show(manager, sampleOptionsTag);

        }
    }

    /**
     * Opens up the connect url in  a browser
     */
    private void openConnect() {

        // Tracked and opened like openCatalog, using the record's connect URL instead.
        AnalyticsEvents.trackRecordConnect(item.getTitleLine());

        Uri connectItemUri = Uri.parse(item.getConnectUrl());

        // Create an implicit Intent by using the Intent constructor.
        Intent intent = new Intent(Intent.ACTION_VIEW, connectItemUri);

        startActivity(intent);

    }

    /**
     * Nothing continues after the scan login used by checkout, so the screen stays as it was.
     */
    @Override
    public void onScanAuthenticated() {

    }

    /**
     * Keeps a reference to the item you are reading and shows its access options
     */
    public void readItem(Object item) {

        // The cast replaces the shared record, so later callbacks such as onAccessGranted act on
        // this one. The access dialog lists its formats, and onAccessGranted closes that dialog by
        // the same tag and then asks for the content link.
        this.item = (ProductDetails) item;

        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment formatsDialog = manager.findFragmentByTag(accessOptionsTag);

        if (formatsDialog != null) {

            manager.beginTransaction().remove(formatsDialog).commit();

        }

        // Create and show the dialog.
        DialogFragment newFragment = ResourceFormatsDialog.newInstance(this, this.item.getFormats());

        newFragment.show(manager, accessOptionsTag);

    }

    /**
     * Renews a checkout item, after prompting the user to login
     */
    public void renew(Object item) {

        // The item is not stored here; confirmRenew stores it only when the user is signed in.
        // When signed out, the secondary login opens instead, and the renew does not continue by
        // itself afterwards.
        if (!AccountSession.isLoggedIn()) {

            showSignInForRenew();

        }else{

            confirmRenew(item);

        }

    }

    /**
     * The failure text passed in is not used; a fixed title and detail from the resources are
     * shown.
     */
    @Override
    public void onHoldError(String result) {

        this.progressBar.setVisibility(View.GONE);

        ((MainActivity)getActivity()).showMessageDialog(this.getActivity().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_TITLE),
                this.getActivity().getResources().getString(R.string.HOLD_MAKE_FAIL_MSG_DETAIL));

    }

    /**
     * Stores the item before the dialog appears, because the confirm listener runs later and reads
     * the id from the field. The field is replaced even if the user then declines.
     */
    public void confirmReturn(Object item) {

        this.item = (ProductDetails)item;

        String cnfrmTitle = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_TITLE);

        String cnfrmMsg = getContext().getString(R.string.ITEMS_OUT_RETURN_CNFRM_MSG_DETAIL);

        String yes = getContext().getString(R.string.GLOBAL_CONFIRM_YES);

        String no = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        PageMath.showConfirmDialog(getActivity(), cnfrmTitle, cnfrmMsg, no, yes, new PageMath.ConfirmListener<DialogInterface>() {

            // Call returnItem function in the case that the user opts to return the item.
            @Override
            public void onConfirm(DialogInterface dialog) {

                // Shown before the cancel-checkout request so that it covers the whole wait; the
                // return callbacks hide it.
                progressBar.setVisibility(View.VISIBLE);

                EbookFacade.cancelCheckout(RecordDetailsFragment.this, RecordDetailsFragment.this.item.getId());

                dialog.dismiss();

            }

        });

    }

    /**
     * Receives the chosen format value and passes it unchanged to EbookFacade.checkout together
     * with the current record.
     */
    @Override
    public void onFormatsReady(String result) {

        // The progress bar is shown here, not hidden. The checkout response is expected to hide
        // it through a later callback.
        this.progressBar.setVisibility(View.VISIBLE);

        dismissFormatOptions();

        EbookFacade.checkout(this,this.item, result);

    }

    /**
     * Whichever of renew, onSessionTimeout or onOpenUrl opened the secondary login, this method
     * does the same thing: it opens the current record's online URL.
     */
    @Override
    public void onSecondaryAuthenticated() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.item.getOnlineUrl())));

    }

    /**
     * Hides the bar. The result text is not shown; a fixed English title is paired with a detail
     * string from the resources.
     */
    @Override
    public void onFormatsFailed(String result) {

        this.progressBar.setVisibility(View.GONE);

        String msg = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);

        String title = "Unable to retrieve formats";

        ((MainActivity)getActivity()).showMessageDialog(title, msg);

    }

    /**
     * Must be called before the view is created unless the record should come from
     * ResourceTypeRouter.currentItem, because onCreateView falls back to that only when the field
     * is still null.
     */
    public void setItem(BaseRecord item) {

        this.item = item;

    }

    /**
     * Continues the hold flow that hold() began while the user was signed out.
     */
    @Override
    public void onPrimaryAuthenticated() {

        this.showLocationChoice();

    }

    /**
     * Runs when a record load finishes. The load started in onCreateView and the reloads in the
     * checkout, renew and return success callbacks are all given this fragment.
     */
    @Override
    public void onFinish() {

        // A load that finishes after the user left the screen has nothing to update.
        if (getActivity() == null) {
            return;
        }

        // Posting to the main looper keeps the view updates on the UI thread whichever thread
        // calls onFinish. The details are redrawn first, then the buttons, and the progress bar is
        // hidden last.
        Handler refresh = new Handler(getActivity().getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {

                RecordDetailsFragment.this.updateDetails();

                RecordDetailsFragment.this.refreshButtons();

                RecordDetailsFragment.this.progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onBranchSelected() {

        this.dismissBranches();

        // After a branch is chosen, the branch list is closed and the location choice is asked
        // again.
        this.showLocationChoice();

    }

    /**
     * Every click listener is bound before the record is read. The listeners read the `item` field
     * when tapped, not when bound, so a later setItem or readItem changes what they act on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("Record Details");

        View view = inflater.inflate(R.layout.fragment_record_details, container, false);

        this.progressBar = view.findViewById(R.id.details_progress);

        // The hold button
        this.holdButton = view.findViewById(R.id.record_detail_hold_button);

        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.hold();//place the hold in this scenario

            }
        });

        this.onlineButton = view.findViewById(R.id.record_detail_online_button);

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordDetailsFragment.this.openOnline();
            }
        });

        // The read online button - when it is just a browser link
        readOnlineButton = view.findViewById(R.id.record_detail_read_button);
        readOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordDetailsFragment.this.openReadOnline();
            }
        });

        // The connect url button
        connectButton = view.findViewById(R.id.record_detail_connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordDetailsFragment.this.openConnect();
            }
        });

        catalogButton = view.findViewById(R.id.record_detail_catalog_button);
        catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordDetailsFragment.this.openCatalog();
            }
        });

        citationsButton = view.findViewById(R.id.record_detail_citations_button);
        citationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.showCitations();

            }
        });

        checkoutButton = view.findViewById(R.id.record_detail_checkout_button);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.checkout();

            }
        });

        sampleButton = view.findViewById(R.id.record_detail_sample_button);
        sampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.showSampleOptions();

            }
        });

        renewButton = view.findViewById(R.id.item_renew_button);
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the field as it is at tap time; renew then hands it to confirmRenew,
                // whose cast expects a ProductDetails.
                RecordDetailsFragment.this.renew(item);

            }
        });

        returnButton = view.findViewById(R.id.item_return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.confirmReturn(item);

            }
        });

        readButton = view.findViewById(R.id.item_read_button);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordDetailsFragment.this.readItem(item);

            }
        });

        // Citations stay disabled until onItemsLoaded supplies the list. Without this,
        // showCitations would open with the initial empty list.
        citationsButton.setEnabled(false);
        citationsButton.setEnabledColor(false);

        // Made again by the system (the activity recreated), the fragment has lost its record: it
        // takes the one the record tabs show, as RecordTabsFragment does.
        if (this.item == null) {
            this.item = ResourceTypeRouter.currentItem;
        }

        titleView = view.findViewById(R.id.record_detail_item_title);
        // The title is set only once, from the record here, and is not redrawn after loads, unlike
        // the details and buttons.
        titleView.setText(this.item.getTitleLine());

        detailsView = view.findViewById(R.id.eds_detail_item_details);
        detailsView.setMovementMethod(new ScrollingMovementMethod());
        // The details are drawn from whatever is already loaded. A full load then runs if needed,
        // and onFinish redraws when it finishes.
        updateDetails();

        coverImage = view.findViewById(R.id.record_detail_item_book_jacket);

        // The first load skips availability, while the reloads in the success callbacks call load
        // instead.
        if(!this.item.isLoaded()) {
            item.loadWithoutAvailability(this);
        }

        // refreshButtons runs only after coverImage has been found, because it sets the cover
        // bitmap and visibility on that view.
        refreshButtons();

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(item);
            }
        });

        return view;
    }

    @Override
    public void onTertiaryAuthenticated() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.item.getOnlineUrl())));

    }

    /**
     * Works like confirmReturn but sends EbookFacade.renewItem, and the renew callbacks hide the
     * bar. As there, the item field is replaced before the dialog shows.
     */
    public void confirmRenew(Object item) {

        this.item = (ProductDetails)item;

        String cnfrmTitle = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_TITLE);

        String cnfrmMsg = getContext().getString(R.string.ITEMS_OUT_RENEW_CNFRM_MSG_DETAIL);

        String yes = getContext().getString(R.string.GLOBAL_CONFIRM_YES);

        String no = getContext().getString(R.string.GLOBAL_CONFIRM_NO);

        PageMath.showConfirmDialog(getActivity(), cnfrmTitle, cnfrmMsg, no, yes, new PageMath.ConfirmListener<DialogInterface>() {

            // Call renewItem function in the case that the user opts to renew item.
            @Override
            public void onConfirm(DialogInterface dialog) {

                RecordDetailsFragment.this.progressBar.setVisibility(View.VISIBLE);

                EbookFacade.renewItem(RecordDetailsFragment.this, RecordDetailsFragment.this.item.getId());

                dialog.dismiss();

            }

        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called by the citations dialog to close itself. It finds the dialog by citationsTag and
     * dismisses it if one is present.
     */
    @Override
    public void close() {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        CitationsFragment citationsDialog = (CitationsFragment) manager.findFragmentByTag(citationsTag);

        if(citationsDialog != null) {

            citationsDialog.dismiss();

        }

    }

    /**
     * Replaces the held list with the loaded citations and makes the button visible and usable,
     * even if refreshButtons had hidden it.
     */
    @Override
    public void onItemsLoaded(ArrayList<Object> citations) {

        this.citations = citations;

        citationsButton.setEnabled(true);

        citationsButton.setVisibility(View.VISIBLE);

        citationsButton.setEnabledColor(true);

    }

    /**
     * The result is compared exactly with two resource strings to pick a specific message. For
     * example, a result equal to the renewal-limit string selects
     * ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT, while text that differs only in case or spacing falls
     * through to the general failure detail.
     */
    @Override
    public void onRenewError(String result) {

        this.progressBar.setVisibility(View.GONE);

        String msg;

        if(result.equals(this.getContext().getString(R.string.ITEM_FILLS_A_HOLD_REQUEST_NOT_ALLOWED_TO_RENEW))) {

            msg = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_FILLS_HOLD_REQUEST);

        }else if(result.equals(this.getContext().getString(R.string.ITEM_HAS_EXCEEDED_RENEWAL_LIMIT_NOT_ALLOWED_TO_RENEW))) {

            msg = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);

        }else{

            msg = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);

        }

        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);

        ((MainActivity)getActivity()).showMessageDialog(title, msg);

    }

    /**
     * Handles a returned content link. When signed out, the secondary login opens and this URL is
     * not used; when signed in, a null or empty URL is ignored with no message, and any other URL
     * opens in an ACTION_VIEW handler.
     */
    @Override
    public void onOpenUrl(String url) {

        this.progressBar.setVisibility(View.GONE);

        if (!AccountSession.isLoggedIn()) {

            showSignInForRenew();

        }else{

            if(url != null && !url.isEmpty()) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            }

        }

    }

    /**
     * Treated as a success: the hold success title and detail are shown, and the message argument
     * is not used.
     */
    @Override
    public void onHoldEmpty(String message) {

        this.progressBar.setVisibility(View.GONE);

        ((MainActivity)getActivity()).showMessageDialog(this.getActivity().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_TITLE),
                this.getActivity().getResources().getString(R.string.HOLD_MAKE_SCCSS_MSG_DETAIL));

    }

    /**
     * Only hides the progress bar. No message is shown and the record is not reloaded, unlike the
     * checkout, renew and return successes.
     */
    @Override
    public void onHoldSuccess() {

        this.progressBar.setVisibility(View.GONE);

    }

    /**
     * The message argument is not used; fixed checkout failure strings are shown.
     */
    @Override
    public void onCheckoutError(String message) {

        this.progressBar.setVisibility(View.GONE);

        ((MainActivity)getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.CHECKOUT_FAIL_MSG_TITLE),
                getActivity().getResources().getString(R.string.CHECKOUT_FAIL_MSG_DETAIL));

    }

    /**
     * Hides the bar, opens the secondary login and shows the session expiry message. The request
     * that timed out is not repeated here.
     */
    @Override
    public void onSessionTimeout() {

        this.progressBar.setVisibility(View.GONE);

        showSignInForRenew();

        ((MainActivity)getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_TITLE),
                getActivity().getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_DETAILS));

    }

    /**
     * The message is not used. The button also stays disabled, since only onItemsLoaded enables
     * it.
     */
    @Override
    public void onError(String message) {

        citationsButton.setVisibility(View.GONE);

    }

    /**
     * Shows the fixed return failure strings. No reload follows, so the buttons keep their earlier
     * state.
     */
    @Override
    public void onReturnError(String result) {

        this.progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_TITLE);

        String msg = getContext().getString(R.string.ITEMS_OUT_RETURNED_FAIL_MSG_DETAIL);

        ((MainActivity)getActivity()).showMessageDialog(title, msg);

    }

    /**
     * The bar is shown and hidden within this same call, around startActivity, which returns
     * without waiting for the opened app.
     */
    @Override
    public void onFormatClick(String url) {

        dismissSampleOptions();

        progressBar.setVisibility(View.VISIBLE);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        progressBar.setVisibility(View.GONE);

    }

    /**
     * The message argument is not used; fixed renew success strings are shown instead.
     */
    @Override
    public void onRenewSuccess(String message) {

        this.progressBar.setVisibility(View.GONE);

        // Shows the renew success strings and then reloads the record so the buttons reflect the
        // new state.
        String title = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_TITLE);

        String msg = getContext().getString(R.string.ITEMS_OUT_RENEW_SCCSS_MSG_DETAIL);

        ((MainActivity)getActivity()).showMessageDialog(title,  msg);

        // The progress bar is shown again while the record reloads; onFinish hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        // This fragment is passed to load, so the details and buttons are redrawn for the renewed
        // state when it finishes.
        this.item.load(this);

    }

    /**
     * Unlike renew and return, the bar stays hidden during the reload that follows; onFinish still
     * redraws the details and buttons.
     */
    @Override
    public void onCheckoutSuccess(String message) {

        this.progressBar.setVisibility(View.GONE);

        ((MainActivity)getActivity()).showMessageDialog(getActivity().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_TITLE),
                getActivity().getResources().getString(R.string.CHECKOUT_SCCSS_MSG_DETAIL));

        this.item.load(this);

    }

    /**
     * Follows the same steps as onRenewSuccess with the return strings: hide the bar, show the
     * message, show the bar again and reload.
     */
    @Override
    public void onReturnSuccess(String message) {

        this.progressBar.setVisibility(View.GONE);

        String title = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_TITLE);

        String msg = getContext().getString(R.string.ITEMS_OUT_RETURNED_SCCSS_MSG_DETAIL);

        ((MainActivity)getActivity()).showMessageDialog(title, msg);

        this.progressBar.setVisibility(View.VISIBLE);

        this.item.load(this);

    }

    /**
     * Starts the content-link fetch for the current record and the chosen format id. This fragment
     * is the callback, and onOpenUrl, which opens a returned link, hides the bar.
     */
    @Override
    public void onAccessGranted(String formatId) {

        progressBar.setVisibility(View.VISIBLE);

        dismissAccessOptions();

        EbookFacade.fetchContentLink(this, this.item.getId(),formatId);

    }

}
