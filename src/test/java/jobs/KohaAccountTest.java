/*
 * Runs the patron account on the Koha back end end to end, driving the app through AppDriver from
 * its first screen. After each action it checks both the screen and the patron record KohaStub
 * holds. KohaStub.reset() runs before each test because several tests change that record.
 * BranchSteps.forgetPickupChoice() runs both before and after each test, so a pickup library
 * chosen during one hold does not carry into the next. AccountSession.signOut() after each test
 * ends any login. Login is tried with both the user id cwren and the card number CORA.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.stacksdiscovery.jplib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import app.init.PrefsStore;
import host.AppDriver;
import stubs.KohaStub;

/**
 * The patron account with the Koha back end (payload-koha.json, stand-in KohaStub), from the app's
 * start: login, the tabs its feature map allows, renew, cancel a hold, a hold placed from a discovery record (the
 * back end has no catalog search), log out.
 */
@RunWith(RobolectricTestRunner.class)
public class KohaAccountTest {

    /** Cora Wren (user id cwren): 3 loans, a hold ready for pickup and one waiting, 2 fines (koha.json). */
    static final String CORA = "23000000001";

    /**
     * Driver for the current test, assigned fresh by each test.
     */
    private AppDriver app;

    @Before
    public void resetStandIn() {
        // Renewals, cancels and placed holds edit the stub's patron record in place; resetting
        // keeps the counts asserted here independent of test order.
        KohaStub.reset();
        // Clears any pickup choice left from a previous run so the hold prompt starts from its
        // default.
        BranchSteps.forgetPickupChoice();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
        BranchSteps.forgetPickupChoice();
    }

    @Test
    public void logsInWithUserIdOrCardNumber() {
        app = AppDriver.start("koha");
        // Logs in by user id with the wrong password "pasture"; after OK only the password is
        // retyped, so the id stays in the field.
        SirsiSteps.logIn(app, "cwren", "pasture");
        assertTrue(app.screenText().contains("Login failed"));
        app.tap("OK");

        app.type("#password_field", "meadow");
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Cora Wren"));
        // The details tab shows expiry, home branch and the card number, which differs from the id
        // used to log in.
        assertTrue(details.contains("[account_detail_expiry_date_text_view] March 31, 2027"));
        assertTrue(details.contains("[account_assigned_branch_text_view] Main Library"));
        assertTrue(details.contains("[account_barcode_number_label] " + CORA));
        // The feature map has no reading history: its tab stays hidden though the configuration asks for it.
        assertTrue(app.texts().contains("Fees"));
        assertFalse(app.texts().contains("History"));
    }

    @Test
    public void showsItemsOutHoldsAndFees() {
        app = AppDriver.start("koha");
        // Logs in by card number rather than user id.
        SirsiSteps.logIn(app, CORA, "meadow");
        app.tap("Items out");
        String out = app.screenText();
        // Three loans fit on one page of 30, so the header reads 1 - 3 of 3.
        assertTrue(out.contains("[items_out_header_text_view] 1 - 3 of 3"));
        assertTrue(out.contains("[items_out_title_text_view] Training Your Cats with Kindness"));
        app.tap("Holds");
        String holds = app.screenText();
        assertTrue(holds.contains("[holds_header_text_view] 1 - 2 of 2"));
        // Of the two holds, one is ready and one waiting; the ready one's status and pickup branch
        // are checked.
        assertTrue(holds.contains("[hold_status_text_view] Status: Ready for pickup"));
        assertTrue(holds.contains("[hold_pickup_text_view] Pickup at: East Branch"));
        app.tap("Fees");
        String fees = app.screenText();
        assertTrue(fees.contains("[fees_header_text_view] 1 - 2 of 2"));
        assertTrue(fees.contains("[fee_amount_text_view] 0.75"));
        assertTrue(fees.contains("[fee_reason_text_view] Reason: Lost card replacement"));
    }

    @Test
    public void renewsAnItem() throws Exception {
        app = AppDriver.start("koha");
        SirsiSteps.logIn(app, CORA, "meadow");
        app.tap("Items out");
        // The service answers <success>1</success>: the app counts it as renewed.
        SirsiSteps.tapInRow(app, R.id.out_list, "Training Your Cats with Kindness", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        // Training Your Cats with Kindness is loan 0; after renewing, renewals goes from 0 to 1
        // and due becomes 21.
        JSONObject loan = KohaStub.patron(CORA).getJSONArray("loans").getJSONObject(0);
        assertEquals(1, loan.getInt("renewals"));
        assertEquals(21, loan.getInt("due"));
        // Dismisses the success dialog so the next row can be tapped.
        app.tap("OK");

        // Another patron waits for this title: <success>0</success>, the renewal is refused.
        SirsiSteps.tapInRow(app, R.id.out_list, "Cats at Home: A Practical Guide", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Renewal failed"));
        // Loan 1 is the refused title; its renewal count stays 0.
        assertEquals(0, KohaStub.patron(CORA).getJSONArray("loans").getJSONObject(1).getInt("renewals"));
    }

    @Test
    public void cancelsAHold() throws Exception {
        app = AppDriver.start("koha");
        SirsiSteps.logIn(app, CORA, "meadow");
        app.tap("Holds");
        // Cancels by title, not by position, so the row removed is Big Cats of the World whichever
        // order the holds show in.
        SirsiSteps.tapInRow(app, R.id.holds_list, "Big Cats of the World", R.id.hold_cancel_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        // The list reloads after OK, dropping from 2 holds to 1.
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 1 of 1"));
        assertFalse(app.screenText().contains("Big Cats of the World"));
        assertEquals(1, KohaStub.patron(CORA).getJSONArray("holds").length());
    }

    @Test
    public void placesAHoldFromADiscoveryRecord() throws Exception {
        app = AppDriver.start("koha");
        // The search runs before any login, so placing the hold triggers the login prompt.
        app.type("#search_field", "secret life");
        app.submit("#search_field");
        assertTrue(app.screenText().contains("[record_item_title] The Secret Life of Cats"));
        // Not logged in: the hold asks for the login, then for the pickup library.
        app.tap("Place hold");
        app.type("#user_field", CORA);
        app.type("#password_field", "meadow");
        app.tap("#login_submit_button");
        // The default pickup is Main Library, the same home branch shown on the details tab.
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray holds = KohaStub.patron(CORA).getJSONArray("holds");
        // The new hold is appended after the two existing ones at index 2, with East Branch stored
        // as code EAST.
        assertEquals(3, holds.length());
        assertEquals("ct001", holds.getJSONObject(2).getString("biblio"));
        assertEquals("EAST", holds.getJSONObject(2).getString("branch"));
    }

    @Test
    public void logsOutFromTheMenu() {
        app = AppDriver.start("koha");
        SirsiSteps.logIn(app, CORA, "meadow");
        // Logging out from the drawer must show the login form, end the session and drop the
        // stored password.
        app.drawer("Log Out");
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
        assertNull(PrefsStore.getPassword());
    }
}
