package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.LoyaltyWalletObject;
import com.google.android.gms.wallet.WalletObjectsClient;
import com.google.android.gms.wallet.wobs.LabelValue;
import com.google.android.gms.wallet.wobs.LabelValueRow;
import com.stacksdiscovery.jplib.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * The account details tab's wallet button (the payload's passConfiguration enables it) saves the
 * library card as a loyalty pass through the wallet stand-in (request code 888), and MainActivity shows the outcome
 * the wallet reports once Play services answer as present, or Play services' own dialog when they are missing.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void walletCancelsAgain() {
        AutoResolveHelper.setResolutionResult(Activity.RESULT_CANCELED, null);
        // Otherwise later tests would see Play services as missing.
        System.clearProperty("stacks.playservices");
    }

    @Test
    public void savedPassCarriesTheAccount() {
        AppDriver app = LibraryCardTest.logIn();
        app.tap("#google_wallet_button");

        LoyaltyWalletObject pass = WalletObjectsClient.getLastRequest().getLoyaltyWalletObject();
        assertEquals(LibraryCardTest.CARD, pass.getAccountId());
        assertEquals("pdf417", pass.getBarcodeType());
        assertEquals(LibraryCardTest.CARD, pass.getBarcodeValue());
        // Only the prefix is fixed; the id goes on past the card number.
        assertTrue(pass.getId(), pass.getId().startsWith("library-card-issuer.library-card." + LibraryCardTest.CARD + "."));
        Map<String, String> rows = new LinkedHashMap<>();
        // Flattens the info rows into label to value. A label that repeats keeps its last value.
        for (LabelValueRow row : pass.getInfoModuleDataLabelValueRows()) {
            for (LabelValue column : row.getColumns()) {
                rows.put(column.getLabel(), column.getValue());
            }
        }
        // Sirsi's patron record has no expiry date, so the pass shows the builder's "N/A".
        assertEquals("N/A", rows.get("Expiry Date"));
        assertEquals("Main Library", rows.get("Branch"));
        // The wallet's own screen is closed without saving unless a test says otherwise.
        assertTrue(app.screenText(), app.screenText().contains(app.activity.getString(R.string.CANCELED_RESPONSE_TEXT)));

        // After another patron's login the pass carries that patron.
        app.tap("OK");
        app.drawer("Log Out");
        // Ben's login must replace Ada's card on the next pass, not reuse it.
        SirsiSteps.logIn(app, SirsiSteps.BEN, "2222");
        app.tap("#google_wallet_button");
        pass = WalletObjectsClient.getLastRequest().getLoyaltyWalletObject();
        assertEquals(SirsiSteps.BEN, pass.getAccountId());
        assertEquals("Ben Turner", pass.getAccountName());
        assertEquals(SirsiSteps.BEN, pass.getBarcodeValue());
    }

    @Test
    public void walletOutcomesShowTheirMessages() {
        AppDriver app = LibraryCardTest.logIn();
        // An OK result with an empty intent counts as saved.
        AutoResolveHelper.setResolutionResult(Activity.RESULT_OK, new Intent());
        app.tap("#google_wallet_button");
        assertTrue(app.screenText(), app.screenText().contains(app.activity.getString(R.string.SUCCESS_RESPONSE_TEXT)));

        // The error code travels in the intent extra, and the message shows it after the error
        // prefix.
        AutoResolveHelper.setResolutionResult(AutoResolveHelper.RESULT_ERROR,
                new Intent().putExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", 409));
        app.tap("#google_wallet_button");
        assertTrue(app.screenText(), app.screenText().contains(app.activity.getString(R.string.ERROR_PREFIX_TEXT) + 409));
    }

    @Test
    public void missingPlayServicesShowTheirDialogInPlaceOfTheOutcome() {
        AppDriver app = LibraryCardTest.logIn();
        // Set after logging in, so only the wallet tap sees Play services as missing.
        System.setProperty("stacks.playservices", "missing");
        app.tap("#google_wallet_button");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[alertTitle] Get Google Play services\n[message] Library won't run without"
                + " Google Play services, which are missing from your device.\n[button1] Install"));
        // The dialog replaces the wallet outcome, so the cancel message must not appear as well.
        assertFalse(screen, screen.contains(app.activity.getString(R.string.CANCELED_RESPONSE_TEXT)));
    }
}
