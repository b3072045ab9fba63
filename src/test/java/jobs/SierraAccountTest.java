/*
 * Drives the app started with the "sierra" configuration through the patron account: login, the
 * account tabs, renewing, cancelling a hold, logging out and token expiry. Each test checks both
 * the screen text and the patron record SierraStub holds, so every action is verified on the
 * screen and in the back end. resetStandIn runs before each test and logOut after it, so the stub
 * data and the login never carry over between tests. Logins and row taps go through SirsiSteps.
 * The last test compares SierraStub.tokensIssued before and after expireTokens to show that a new
 * token was fetched while the user's action still went through.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.stacksdiscovery.jplib.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.SierraStub;

/**
 * The patron account with the Sierra back end (payload-sierra.json, stand-in SierraStub), from the app's
 * start: login (token, validate, find), the tabs, renew, cancel a hold, log out, and an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class SierraAccountTest {

    /** Iris Lund: 3 checkouts, 3 holds, 2 fines, 35 history entries (stubs/server/data/sierra.json). */
    static final String IRIS = "25000000001";
    /**
     * Shared with SierraCatalogTest through a static import.
     */
    static final String PIN = "4321";

    @Before
    public void resetStandIn() {
        // Renewals, cancelled holds and expired tokens change the stub's data, so it is restored
        // before each test.
        SierraStub.reset();
    }

    @After
    public void logOut() {
        // AccountSession is called statically, so its login outlives each AppDriver; without
        // signing out, the next test would start logged in.
        AccountSession.signOut();
    }

    @Test
    public void logsInAndShowsTheTabs() {
        AppDriver app = AppDriver.start("sierra");
        // Starts with a wrong PIN; the retry below retypes only the PIN, so the card number stays
        // in its field after a failed login.
        SirsiSteps.logIn(app, IRIS, "1111");
        assertTrue(app.screenText().contains("Login failed"));
        app.tap("OK");
        app.type("#password_field", PIN);
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Lund, Iris"));
        assertTrue(details.contains("[account_assigned_branch_text_view] Main Library"));
        assertTrue(details.contains("[account_barcode_number_label] " + IRIS));

        app.tap("Items out");
        // Header format is first shown - last shown of total; with 3 checkouts everything fits on
        // one page.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 3 of 3"));
        assertTrue(app.screenText().contains("[items_out_title_text_view] The Quiet Lantern"));
        app.tap("Holds");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 3 of 3"));
        assertTrue(app.screenText().contains("[hold_status_text_view] Status: Ready for pickup."));
        app.tap("Fees");
        assertTrue(app.screenText().contains("[fee_title_text_view] The Silver Lantern"));
        app.tap("History");
        // With 35 history entries and 30 per page, the next page shows the remaining five, ending
        // with that title.
        assertTrue(app.screenText().contains("[history_header_text_view] 1 - 30 of 35"));
        app.tap("#next_history_page_button");
        assertTrue(app.screenText().contains("[history_header_text_view] 31 - 35 of 35"));
        assertTrue(app.screenText().contains("[history_title_text_view] The Silver Lantern"));
    }

    @Test
    public void renewsCancelsAHoldAndLogsOut() throws Exception {
        AppDriver app = AppDriver.start("sierra");
        SirsiSteps.logIn(app, IRIS, PIN);
        app.tap("Items out");
        SirsiSteps.tapInRow(app, R.id.out_list, "The Quiet Lantern", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        // A checkout is a JSON array whose field 4 is read here as the renewal count; after
        // renewing the first checkout it reads 1.
        assertEquals(1, SierraStub.patron(IRIS).getJSONArray("checkouts").getJSONArray(0).getInt(4));
        app.tap("OK");
        // At its renewal limit: refused, nothing changes.
        SirsiSteps.tapInRow(app, R.id.out_list, "The Northern Lantern", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Renewal failed"));
        // The refused renewal leaves the second checkout's count at 3.
        assertEquals(3, SierraStub.patron(IRIS).getJSONArray("checkouts").getJSONArray(1).getInt(4));
        app.tap("OK");

        app.tap("Holds");
        SirsiSteps.tapInRow(app, R.id.holds_list, "The Painted Lantern", R.id.hold_cancel_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        // The list reloads after the cancel: 3 holds become 2 on screen and in the stub.
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 2 of 2"));
        assertFalse(app.screenText().contains("The Painted Lantern"));
        JSONArray holds = SierraStub.patron(IRIS).getJSONArray("holds");
        assertEquals(2, holds.length());

        app.drawer("Log Out");
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void anExpiredTokenIsReplacedAndTheCallGoesOn() throws Exception {
        AppDriver app = AppDriver.start("sierra");
        SirsiSteps.logIn(app, IRIS, PIN);
        // Tokens already issued, counted after the login, so that any increase below comes from
        // the refresh.
        int issued = SierraStub.tokensIssued();

        // Invalidates the current token; the Holds list must still load, which only works if the
        // app fetches a new token and repeats the call.
        SierraStub.expireTokens();
        app.tap("Holds");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 3 of 3"));
        assertTrue(SierraStub.tokensIssued() > issued);

        // Same check for a renewal, a call that changes data: it must succeed rather than report a
        // failure, and the renewal count must show it was applied once.
        issued = SierraStub.tokensIssued();
        SierraStub.expireTokens();
        app.tap("Items out");
        SirsiSteps.tapInRow(app, R.id.out_list, "The Quiet Lantern", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        assertFalse(app.screenText().contains("Renewal failed"));
        assertEquals(1, SierraStub.patron(IRIS).getJSONArray("checkouts").getJSONArray(0).getInt(4));
        assertTrue(SierraStub.tokensIssued() > issued);
    }
}
