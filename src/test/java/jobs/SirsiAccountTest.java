/*
 * Drives the app started with the "sirsi" configuration through the patron account, checking
 * screen text and the patron records in SirsiStub. It covers login validation and failure, the
 * login kept across a restart, paged tabs, a configuration without fees and history, renewing,
 * cancelling, logging out and an expired session. SirsiStub is reset before each test and
 * AccountSession signed out after it. Unlike the Sierra token, which is replaced without the user
 * noticing, an expired Sirsi session sends the user back to the login screen.
 */
package jobs;

import static jobs.SirsiSteps.ADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.stacksdiscovery.jplib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import app.init.AppInitializer;
import app.init.PrefsStore;
import host.AppDriver;
import stubs.SirsiStub;

/**
 * The patron account with the Sirsi back end (payload-sirsi.json, stand-in SirsiStub), from the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SirsiAccountTest {

    /**
     * Driver of the running test; showsTheTabsTheConfigurationAllowsWithPaging replaces it with a
     * second driver started on another configuration.
     */
    private AppDriver app;

    @Before
    public void resetStandIn() {
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInWithCardAndPinAndKeepsTheLogin() {
        app = AppDriver.start("sirsi");
        app.drawer("Log In");
        // Empty fields are checked in order: with no card the card message shows, and with a card
        // but no PIN the PIN message shows.
        app.tap("#login_submit_button");
        assertTrue(app.screenText().contains("Please enter your card number."));
        app.tap("OK");
        app.type("#user_field", ADA);
        app.tap("#login_submit_button");
        assertTrue(app.screenText().contains("Please enter your PIN."));
        app.tap("OK");
        app.type("#password_field", "9999");
        app.tap("#login_submit_button");
        assertTrue(app.screenText().contains("Login failed"));
        app.tap("OK");

        app.type("#password_field", "1234");
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Ada Reader"));
        assertTrue(details.contains("[account_assigned_branch_text_view] Main Library"));
        assertTrue(details.contains("[account_barcode_number_label] " + ADA));

        // After a restart the app opens on My Account with the patron shown, so the successful
        // login is kept.
        app.restart();
        assertEquals("My Account", String.valueOf(app.toolbar().getTitle()));
        assertTrue(app.screenText().contains("[account_detail_name_text_view] Ada Reader"));
    }

    @Test
    public void showsTheTabsTheConfigurationAllowsWithPaging() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, ADA, "1234");
        app.tap("Items out");
        // 31 items out at 30 per page make two pages; the second holds only the last item.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 30 of 31"));
        app.tap("#next_items_out_page_button");
        assertTrue(app.screenText().contains("[items_out_header_text_view] 31 - 31 of 31"));
        assertTrue(app.screenText().contains("[items_out_title_text_view] The Empty River"));
        app.tap("Holds");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 30 of 31"));
        app.tap("#next_holds_page_button");
        assertTrue(app.screenText().contains("[holds_header_text_view] 31 - 31 of 31"));
        app.tap("Fees");
        assertTrue(app.screenText().contains("[fee_amount_text_view] USD 2.50"));
        app.tap("History");
        assertTrue(app.screenText().contains("[history_title_text_view] The Little River"));
        // Signs out before the second start so that app begins logged out and SirsiSteps.logIn
        // finds "Log In" in the drawer.
        AccountSession.signOut();

        // Without fees and reading history in the configuration, those tabs are not there.
        app = AppDriver.start("sirsi-nofees");
        SirsiSteps.logIn(app, ADA, "1234");
        // Holds being present shows the login worked, so the missing Fees and History tabs come
        // from the configuration.
        assertTrue(app.texts().contains("Holds"));
        assertFalse(app.texts().contains("Fees"));
        assertFalse(app.texts().contains("History"));
    }

    @Test
    public void renewsAnItem() throws Exception {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, ADA, "1234");
        app.tap("Items out");
        SirsiSteps.tapInRow(app, R.id.out_list, "The Silent River", R.id.items_out_renew_button);
        assertTrue(app.screenText().contains("Do you want to renew this item?"));
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        // The checkout at index 1 is the row tapped; the stub records its renewal count as 1 and
        // its due value as 21.
        JSONObject checkout = SirsiStub.patron(ADA).getJSONArray("checkouts").getJSONObject(1);
        assertEquals(1, checkout.getInt("renewals"));
        assertEquals(21, checkout.getInt("due"));
        app.tap("OK");
        assertTrue(app.screenText().contains("Renewals: 1"));
    }

    @Test
    public void cancelsAHold() throws Exception {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, ADA, "1234");
        app.tap("Holds");
        assertTrue(app.screenText().contains("[hold_title_text_view] The Winter Garden"));
        // Taps the button by its text rather than through tapInRow; the checks below show that the
        // hold cancelled is The Winter Garden.
        app.tap("Cancel hold");
        assertTrue(app.screenText().contains("Do you want to cancel this hold?"));
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        // 31 holds minus the cancelled one leave 30, which fits on one page.
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 30 of 30"));
        assertFalse(app.screenText().contains("The Winter Garden"));
        assertEquals(30, SirsiStub.patron(ADA).getJSONArray("holds").length());
    }

    @Test
    public void logsOutFromTheMenu() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, ADA, "1234");
        app.drawer("Log Out");
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
        // Logging out also clears the stored PIN, so nothing is left for a restart to log in with.
        assertNull(PrefsStore.getPassword());

        app.restart();
        // After the restart the drawer item at index 1 reads "Log In" and the search screen shows,
        // so the login was not restored.
        assertEquals("Log In", AppInitializer.getItems().get(1).getLocalizedTitle(app.activity));
        assertTrue(app.screenText().contains("[search_field]"));
    }

    @Test
    public void anExpiredSessionShowsTheLoginScreen() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, ADA, "1234");
        // The next account call finds the session gone: the app shows the message, returns to the
        // login screen and clears the logged-in state and the drawer's item.
        SirsiStub.expireSessions();
        app.tap("Holds");
        assertTrue(app.screenText().contains("Your session has expired. Please log in again."));
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
        assertEquals("Log In", AppInitializer.getItems().get(1).getLocalizedTitle(app.activity));
    }
}
