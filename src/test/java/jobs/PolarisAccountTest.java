/*
 * The tests drive the Polaris account from the app's start, logging in through SirsiSteps.logIn
 * and checking both the screen text and the patron data PolarisStub keeps, whose rows are JSON
 * arrays. The Before step resets that data, because each test counts items and holds from the data
 * file's starting values. The After step signs out, because AccountSession is static and a login
 * would otherwise carry into the next test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.stacksdiscovery.jplib.R;

import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.PolarisStub;

/**
 * The patron account with the Polaris back end (payload-polaris.json, stand-in PolarisStub), from the
 * app's start: login, the tabs, renew one and all, cancel one and all, log out, and the request signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PolarisAccountTest {

    /** Nora Fielding: 5 items out, 4 holds, 2 fees, 35 titles read (stubs/server/data/polaris.json). */
    static final String NORA = "24000000001";
    /**
     * This is the PIN that works; the first test tries "1111" first to see the refusal.
     */
    static final String PIN = "2468";

    @Before
    public void resetStandIn() {
        PolarisStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInAndShowsTheTabs() {
        AppDriver app = AppDriver.start("polaris");
        // The wrong PIN comes first; after OK only the password is typed again, so the user field
        // keeps the barcode.
        SirsiSteps.logIn(app, NORA, "1111");
        assertTrue(app.screenText().contains("Login failed"));
        app.tap("OK");
        app.type("#password_field", PIN);
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Nora Fielding"));
        assertTrue(details.contains("[account_assigned_branch_text_view] Main Library"));
        // The barcode label shows the barcode the patron logged in with.
        assertTrue(details.contains("[account_barcode_number_label] " + NORA));

        app.tap("Items out");
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 5 of 5"));
        assertTrue(app.screenText().contains("[items_out_title_text_view] The Quiet Harbor"));
        app.tap("Holds");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 4 of 4"));
        assertTrue(app.screenText().contains("[hold_status_text_view] Status: Held"));
        app.tap("Fees");
        assertTrue(app.screenText().contains("[fee_amount_text_view] 4.50"));
        app.tap("History");
        // History pages hold 30 titles: of 35, page one shows 1 - 30, and the next page shows 31 -
        // 35.
        assertTrue(app.screenText().contains("[history_header_text_view] 1 - 30 of 35"));
        app.tap("#next_history_page_button");
        assertTrue(app.screenText().contains("[history_header_text_view] 31 - 35 of 35"));
        assertTrue(app.screenText().contains("[history_title_text_view] The Silver Harbor"));
    }

    @Test
    public void renewsOneItemThenAllWithAPartialResult() throws Exception {
        AppDriver app = AppDriver.start("polaris");
        SirsiSteps.logIn(app, NORA, PIN);
        app.tap("Items out");
        // tapInRow finds the row of out_list holding the title and taps that row's renew button.
        SirsiSteps.tapInRow(app, R.id.out_list, "The Quiet Harbor", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        // Column 3 of a row in "out" is its renewal count; row 0, The Quiet Harbor, now reads 1,
        // as the screen's "Renewals: 1" shows.
        assertEquals(1, outRow(0).getInt(3));
        app.tap("OK");
        assertTrue(app.screenText().contains("Renewals: 1"));

        // One item is at its renewal limit, another patron waits for another: 3 of the 5 renew.
        app.tap("Renew all");
        app.tap("Yes");
        // 5 items are tried and 3 renew, so the result is reported as partial.
        assertTrue(app.screenText().contains("3 of 5 items renewed"));
        assertTrue(app.screenText().contains("Some of your items could not be renewed."));
        // Row 0 rises from 1 to 2 because it already had the earlier single renewal.
        assertEquals(2, outRow(0).getInt(3));
        assertEquals(3, outRow(1).getInt(3));
        assertEquals(1, outRow(2).getInt(3));
        assertEquals(1, outRow(3).getInt(3));
        assertEquals(1, outRow(4).getInt(3));
    }

    @Test
    public void cancelsOneHoldThenAllAndLogsOut() throws Exception {
        AppDriver app = AppDriver.start("polaris");
        SirsiSteps.logIn(app, NORA, PIN);
        app.tap("Holds");
        SirsiSteps.tapInRow(app, R.id.holds_list, "The Painted Harbor", R.id.hold_cancel_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        // The header drops from 4 holds to 3.
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 3 of 3"));
        assertFalse(app.screenText().contains("The Painted Harbor"));

        // The hold in transit can't be cancelled: 2 of the 3 go.
        app.tap("Cancel all");
        app.tap("Yes");
        assertTrue(app.screenText().contains("2 of 3 holds cancelled"));
        app.tap("OK");
        JSONArray holds = PolarisStub.patron(NORA).getJSONArray("holds");
        // One hold is left, and its column 0 holds 7004.
        assertEquals(1, holds.length());
        assertEquals(7004, holds.getJSONArray(0).getInt(0));

        app.drawer("Log Out");
        // Logging out leaves the login form on screen.
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void refusesRequestsSignedWithAnotherKey() {
        // The "polaris-otherkey" variant signs with a key the server does not accept, so the login
        // fails.
        AppDriver app = AppDriver.start("polaris-otherkey");
        SirsiSteps.logIn(app, NORA, PIN);
        assertTrue(app.screenText().contains("Login failed"));
        assertFalse(AccountSession.isLoggedIn());
        // Exactly one refused request shows that the failure came from the signature check.
        assertEquals(1, PolarisStub.refusedCount());
    }

    @Test
    public void signsWithAnHttpDateOnADeviceInAnotherLanguage() {
        // The default locale is saved so that it can be put back in finally, and later tests then
        // do not run in German.
        Locale device = Locale.getDefault();
        // Under GERMANY, date formats that use the default locale produce German day and month
        // names; the login must still pass, so the signature's date must not depend on the device
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver app = AppDriver.start("polaris");
            SirsiSteps.logIn(app, NORA, PIN);
            assertTrue(AccountSession.isLoggedIn());
            assertEquals(0, PolarisStub.refusedCount());
        } finally {
            Locale.setDefault(device);
        }
    }

    /**
     * The row is read from the data PolarisStub keeps, so it shows what the server stored after a
     * renewal.
     */
    private static JSONArray outRow(int index) throws Exception {
        return PolarisStub.patron(NORA).getJSONArray("out").getJSONArray(index);
    }
}
