/*
 * Drives the app from its first screen through AppDriver against the ExlibrisStub back end, acting
 * as a patron by tapping and typing. It then checks two things: the screen text, and the user
 * record the stub keeps, to prove the back end really changed. The stub's records are shared
 * across the class, so each test is preceded by ExlibrisStub.reset() and followed by
 * AccountSession.signOut(). That way no renewal, cancelled request, padded list or login leaks
 * into the next test. SirsiSteps supplies the login and row-tap helpers.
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
import stubs.ExlibrisStub;

/**
 * The patron account with the Ex Libris back end (payload-exlibris.json, stand-in ExlibrisStub), from
 * the app's start: login, the account tabs, renew, cancel a hold, log out, and a refusal shown to the patron.
 */
@RunWith(RobolectricTestRunner.class)
public class ExlibrisAccountTest {

    /** Iris Holm: 31 loans (the first at its renewal limit), 3 hold requests, 2 fees (exlibris.json). */
    static final String IRIS = "31000000001";

    /**
     * Driver for the current test; every test assigns it with a fresh AppDriver.start before using
     * it.
     */
    private AppDriver app;

    @Before
    public void resetStandIn() {
        // Tests edit the stub's user JSON in place (renewal counts, removed requests, lists padded
        // to 65). Without this reset, the counts asserted elsewhere would depend on test order.
        ExlibrisStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInWithUserIdAndPassword() {
        // The first attempt uses the wrong password "tide" and is refused; OK dismisses the error
        // so only the password is retyped.
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "tide");
        assertTrue(app.screenText().contains("Login failed"));
        app.tap("OK");

        app.type("#password_field", "lantern");
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Iris Holm"));
        assertTrue(details.contains("[account_barcode_number_label] " + IRIS));
        // The configuration asks for reading history; the back end has none, so its tab stays hidden.
        assertTrue(app.texts().contains("Fees"));
        assertFalse(app.texts().contains("History"));
    }

    @Test
    public void showsItemsOutHoldsAndFees() {
        app = AppDriver.start("exlibris");
        // Logs in with the id iholm instead of the barcode; the counts checked below match the
        // record described on IRIS.
        SirsiSteps.logIn(app, "iholm", "lantern");
        app.tap("Items out");
        // Lists page by 30, so 31 loans show as 1 - 30 and then 31 - 31.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 30 of 31"));
        app.tap("#next_items_out_page_button");
        assertTrue(app.screenText().contains("[items_out_header_text_view] 31 - 31 of 31"));
        app.tap("Holds");
        String holds = app.screenText();
        assertTrue(holds.contains("[holds_header_text_view] 1 - 3 of 3"));
        assertTrue(holds.contains("[hold_pickup_text_view] Pickup at: East Branch"));
        app.tap("Fees");
        String fees = app.screenText();
        assertTrue(fees.contains("[fees_header_text_view] 1 - 2 of 2"));
        assertTrue(fees.contains("[fee_amount_text_view] 24.00"));
        assertTrue(fees.contains("[fee_reason_text_view] Reason: Lost item replacement fee"));
    }

    @Test
    public void pagesThreePageListsForwardAndBack() throws Exception {
        // Pads the live record before the app starts so every tab reads 65 entries.
        JSONObject iris = ExlibrisStub.user(IRIS);
        for (String list : new String[] {"loans", "requests", "fees"}) {
            JSONArray entries = iris.getJSONArray(list);
            // Each added entry copies entry 0 or 1 (i % 2) through a toString round trip so it is
            // a separate object. Each also gets a distinct id. For example, loans grow from 31 to
            // 65 with ids "loans31" to "loans64", and requests from 3 with "requests3" onward.
            for (int i = entries.length(); i < 65; i++) {
                entries.put(new JSONObject(entries.getJSONObject(i % 2).toString()).put("id", list + i));
            }
        }
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "lantern");
        // Pairs each tab label with the id prefix used to build its header and button ids, e.g.
        // "items_out" gives "[items_out_header_text_view] " and "#next_items_out_page_button".
        String[][] tabs = {{"Items out", "items_out"}, {"Holds", "holds"}, {"Fees", "fees"}};
        for (String[] tab : tabs) {
            app.tap(tab[0]);
            String header = "[" + tab[1] + "_header_text_view] ";
            // With 65 entries and pages of 30: 1 - 30, 31 - 60, 61 - 65; previous from the last
            // page returns to 31 - 60.
            assertTrue(app.screenText().contains(header + "1 - 30 of 65"));
            app.tap("#next_" + tab[1] + "_page_button");
            assertTrue(app.screenText().contains(header + "31 - 60 of 65"));
            app.tap("#next_" + tab[1] + "_page_button");
            assertTrue(app.screenText().contains(header + "61 - 65 of 65"));
            app.tap("#previous_" + tab[1] + "_page_button");
            assertTrue(app.screenText().contains(header + "31 - 60 of 65"));
        }
    }

    @Test
    public void renewsAnItem() throws Exception {
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "lantern");
        app.tap("Items out");
        // The Stone Harbour is the loan at index 4, whose record is checked after the renewal.
        SirsiSteps.tapInRow(app, R.id.out_list, "The Stone Harbour", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        JSONObject loan = ExlibrisStub.user(IRIS).getJSONArray("loans").getJSONObject(4);
        assertEquals(1, loan.getInt("renewals"));
        assertEquals(28, loan.getInt("due"));
    }

    @Test
    public void aRefusedRenewalIsShown() throws Exception {
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "lantern");
        app.tap("Items out");
        // The Quiet Harbour is loan 0, already at its renewal limit, so its count must stay at 2.
        SirsiSteps.tapInRow(app, R.id.out_list, "The Quiet Harbour", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Renewal failed"));
        assertEquals(2, ExlibrisStub.user(IRIS).getJSONArray("loans").getJSONObject(0).getInt("renewals"));
    }

    @Test
    public void cancelsAHold() throws Exception {
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "lantern");
        app.tap("Holds");
        // Taps the first Cancel hold, so the first request goes, R102 moves to index 0 and the
        // count drops from 3 to 2.
        app.tap("Cancel hold");
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 2 of 2"));
        assertEquals(2, ExlibrisStub.user(IRIS).getJSONArray("requests").length());
        assertEquals("R102", ExlibrisStub.user(IRIS).getJSONArray("requests").getJSONObject(0).getString("id"));
    }

    @Test
    public void logsOutFromTheMenu() {
        app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, IRIS, "lantern");
        // Logging out must return to the login screen, end the session and drop the stored
        // password.
        app.drawer("Log Out");
        assertTrue(app.screenText().contains("[login_submit_button] Log in"));
        assertFalse(AccountSession.isLoggedIn());
        assertNull(PrefsStore.getPassword());
    }
}
