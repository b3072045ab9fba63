/*
 * Shows the signed-in patron's name, expiry date, assigned branch and barcode, along with switches
 * for local notifications and for showing the barcode as a QR code, and a wallet button.
 * onCreateView fills the text rows from the session patron and hides any row whose value is empty.
 * It wires the two switches only when the provider settings report checkouts or holds, and it
 * stores the barcode views in fields. onViewCreated runs after it, reading those fields and the
 * override switch's state to draw the barcode and configure the wallet button. The override
 * listener and onViewCreated draw the barcode the same way: a 1000 by 1000 QR code shown centred,
 * or a linear barcode scaled to fit the view.
 */
package app.account3;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import library.holds.BasePatron;

import app.ils.IlsProvider;
import app.init.AppInitializer;
import app.init.AnalyticsEvents;
import app.init.LoyaltyPassBuilder;
import app.init.PrefsStore;

import app.barcode.PageMath;

/**
 * A fragment showing the patron's account details and barcode.
 */
public class AccountDetailsFragment extends Fragment {

    /**
     * These fields are set in onCreateView and read by onViewCreated and the override switch
     * listener, so they are null until the view has been created.
     */
    ImageView barcodeImageView;
    TextView barcodeNumberLabel;
    Switch overrideSwitch;
    ImageButton googleWalletButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountDetailsFragment.
     */
    public static AccountDetailsFragment newInstance(Boolean ebookAccount) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AccountDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("AccountDetails");

        View view = inflater.inflate(R.layout.fragment_account_details, container, false);

        // The session patron is read once here and captured by the override listener, so a later
        // toggle redraws the barcode of this same patron object.
        final BasePatron patron = IlsProvider.getSession();

        TextView nameTextView = (TextView) view.findViewById(R.id.account_detail_name_text_view);
        TextView nameLabel = (TextView) view.findViewById(R.id.account_detail_name_label);


        // A name that is null, empty or only spaces hides both the label and the value; a name
        // with surrounding spaces is shown untrimmed.
        if(patron.getName() != null && !patron.getName().trim().isEmpty()) {
            nameTextView.setText(patron.getName());
        }
        else {
            nameTextView.setVisibility(View.GONE);
            nameLabel.setVisibility(View.GONE);
        }

        TextView expiryDateLabel = (TextView) view.findViewById(R.id.account_detail_expiry_date_label);
        TextView expiryDateTextView = (TextView) view.findViewById(R.id.account_detail_expiry_date_text_view);

        // Unlike the name, the expiry date and the branch are not trimmed, so a value made only of
        // spaces still shows its row.
        expiryDateTextView.setText(patron.getExpiryDate());

        if(patron.getExpiryDate() == null || patron.getExpiryDate().isEmpty()) {
            expiryDateTextView.setVisibility(View.GONE);
            expiryDateLabel.setVisibility(View.GONE);
        }

        TextView notificationsLabel = (TextView) view.findViewById(R.id.account_notifications_label);
        Switch notificationsSwitch = (Switch) view.findViewById(R.id.account_notifications_switch);
        TextView overrideQrCodeLabel = (TextView) view.findViewById(R.id.account_override_qr_label);

        // This lookup sits outside the settings check because onViewCreated reads the checked
        // state even when the switch is hidden; in that case it is never set from preferences, so
        // its state comes from the layout.
        overrideSwitch = (Switch) view.findViewById(R.id.account_override_switch);

        TextView assignedBranchLabel = (TextView) view.findViewById(R.id.account_assigned_branch_label);
        TextView assignedBranchTextView = (TextView) view.findViewById(R.id.account_assigned_branch_text_view);

        assignedBranchTextView.setText(patron.getAssignedBranch());

        if(patron.getAssignedBranch() == null || patron.getAssignedBranch().isEmpty()) {
            assignedBranchTextView.setVisibility(View.GONE);
            assignedBranchLabel.setVisibility(View.GONE);
        }



        // Hiding option to disable notifications if there aren't any checkouts or holds
        // Disabling notifications if there aren't any checkouts or holds
        if(IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_CHECKOUT") || IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS")) {
            // The saved preference is applied before the listener is attached, so restoring it
            // neither fires the listener nor logs an analytics event.
            boolean displayNotifications = PrefsStore.isDisplayNotifications();

            notificationsSwitch.setChecked(displayNotifications);

            // Setup initial state
            ((MainActivity)getActivity()).scheduleLocalNotifications();

            // Each toggle saves the preference before asking the activity to reschedule local
            // notifications, and then logs the new state.
            notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsStore.setDisplayNotifications(isChecked);
                    ((MainActivity)getActivity()).scheduleLocalNotifications();
                    AnalyticsEvents.trackNotifications(isChecked);
                }
            });

            // Barcode override

            boolean overrideQrCode = PrefsStore.isOverrideQrCode();

            // As with notifications, the saved choice is applied before the listener exists, so
            // nothing is redrawn or logged here; onViewCreated draws the barcode from this checked
            // state.
            overrideSwitch.setChecked(overrideQrCode);

            overrideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsStore.setOverrideQrCode(isChecked);

                    String barcode = patron.getBarcode();

                    Bitmap barcodeBitmap = null;
                    // When checked, this draws a 1000 by 1000 QR code shown unscaled and centred;
                    // when unchecked, it draws a linear barcode scaled to fit the view.
                    if(isChecked) {
                        barcodeBitmap = PageMath.createQrCode(barcode, 1000, 1000);
                        barcodeImageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else {
                        barcodeBitmap = PageMath.createBarcode(barcode);
                        barcodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    // If the generator returns null, the previous image stays on screen.
                    if(barcodeBitmap != null) {
                        barcodeImageView.setImageBitmap(barcodeBitmap);
                    }

                    AnalyticsEvents.trackBarcodeOverride(isChecked);
                }
            });


        }
        else {
            // Disable setting
            notificationsLabel.setVisibility(View.GONE);
            notificationsSwitch.setVisibility(View.GONE);
            // Disable override
            overrideQrCodeLabel.setVisibility(View.GONE);
            overrideSwitch.setVisibility(View.GONE);

            // Without checkouts or holds, notifications are turned off in preferences and the
            // activity reschedules with that setting.
            PrefsStore.setDisplayNotifications(false);
            ((MainActivity)getActivity()).scheduleLocalNotifications();
        }

        // These lookups come after the listeners are set up; the listeners only read the fields
        // when the user toggles a switch on the finished view.
        barcodeImageView = (ImageView) view.findViewById(R.id.account_barcode_image_view);
        barcodeNumberLabel = (TextView) view.findViewById(R.id.account_barcode_number_label);
        googleWalletButton = view.findViewById(R.id.google_wallet_button);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final BasePatron patron = IlsProvider.getSession();
        int barcodeWidth  = 1000;
        int barcodeHeight = 1000;

        // For a patron without a barcode, the image and number are hidden with INVISIBLE, which
        // keeps their space in the layout.
        if(patron.hasBarcode()) {

            Boolean qrOverride = AppInitializer.getAppSettings().isQrCodeOverrideEnabled();

            Bitmap barcode;

            // Either the user's switch or the app-wide override setting selects a QR code. For
            // example, with the switch off and the setting on, a QR code is still drawn.
            if(overrideSwitch.isChecked() || qrOverride) {
                barcode = PageMath.createQrCode(patron.getBarcode(), barcodeWidth, barcodeHeight);
                barcodeImageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            else {
                barcode = PageMath.createBarcode(patron.getBarcode());
                barcodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if(barcode != null) {
                barcodeImageView.setImageBitmap(barcode);
            }

            barcodeNumberLabel.setText(patron.getBarcode());
        }
        else {
            barcodeImageView.setVisibility(View.INVISIBLE);
            barcodeNumberLabel.setVisibility(View.INVISIBLE);
        }


        // INVISIBLE keeps the button's space, and the click listener below is attached in both
        // cases.
        if(AppInitializer.getAppSettings().isPassEnabled()) {
            googleWalletButton.setVisibility(View.VISIBLE);
        }
        else {
            googleWalletButton.setVisibility(View.INVISIBLE);
        }

        googleWalletButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new pass builder is made on each click and given the current activity.
                FragmentActivity activity = getActivity();
                LoyaltyPassBuilder builder = new LoyaltyPassBuilder();
                builder.addToWallet(activity);
            }
        });


    }

}
