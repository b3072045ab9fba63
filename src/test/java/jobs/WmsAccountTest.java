/*
 * Each test starts the app on the wms configuration through AppDriver, signs in by handing the
 * sign-in form's fields to the web step, then works the account screens by tapping visible texts
 * or #ids. Every check reads either the rendered screen text or the patron record that WmsStub
 * holds, so a change on screen and in the back end are both proved. WmsStub.reset before each test
 * and AccountSession.signOut after it are static calls that clear loans, requests and the session,
 * so no test depends on another's order.
 */
package jobs;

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
import stubs.WmsStub;

/**
 * The patron account with the WMS back end (payload-wms.json, stand-in WmsStub), from the app's start:
 * the web-form login (the host plays the WebView's browser: step web), the tabs, renewals, cancelling a hold, log
 * out, and a signature the services refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsAccountTest {

    /** Cora Lind: 31 loans (the first at its renewal limit, the second requested by another patron), 3 requests, 2 charges. */
    static final String CORA = "23000000001";

    /**
     * Assigned by AppDriver.start inside each test, so every test gets a freshly started app.
     */
    private AppDriver app;

    /** Signs in on the library's sign-in page the login screen shows. */
    static void logIn(AppDriver app) {
        // The same body as the form posts; a wrong password (see the first test) keeps the patron
        // signed out.
        app.web("username=" + CORA + "&password=lantern5");
    }

    @Before
    public void resetStandIn() {
        WmsStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInThroughTheWebFormAndShowsTheTabs() {
        app = AppDriver.start("wms");
        app.drawer("Log In");
        // An empty body only loads the sign-in page, so its heading can be checked before any form
        // data is sent.
        app.web("");
        assertTrue(app.screenText().contains("Sign in to your library account"));
        app.web("username=" + CORA + "&password=wrong");
        assertTrue(app.screenText().contains("The card number or password is not correct."));
        // A refused form must not leave a session behind.
        assertFalse(AccountSession.isLoggedIn());

        logIn(app);
        assertTrue(AccountSession.isLoggedIn());
        assertTrue(app.texts().contains("Fees"));
        // For this back end the account offers a Fees tab but no History tab.
        assertFalse(app.texts().contains("History"));
        app.tap("Items out");
        // Thirty loans a page: 31 loans give a first page of 1 - 30 and a second page holding only
        // the 31st.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 30 of 31"));
        app.tap("#next_items_out_page_button");
        assertTrue(app.screenText().contains("[items_out_header_text_view] 31 - 31 of 31"));
        assertTrue(app.screenText().contains("[items_out_title_text_view] The Glass Lantern"));
        app.tap("Holds");
        String holds = app.screenText();
        assertTrue(holds.contains("[holds_header_text_view] 1 - 3 of 3"));
        // Screen text joins the views with newlines, so this checks title, status and pickup as
        // consecutive lines of one hold.
        assertTrue(holds.contains("[hold_title_text_view] Calm Harbor\n[hold_status_text_view] Status: Ready for pickup\n"
                + "[hold_pickup_text_view] Pickup at: East Branch"));
        assertTrue(holds.contains("[hold_detail_text_view] Place in queue: 2"));
        app.tap("Fees");
        assertTrue(app.screenText().contains("[fees_header_text_view] 1 - 2 of 2"));
        assertTrue(app.screenText().contains("[fee_reason_text_view] Reason: Lost Item Replacement"));

        // The login URL is kept: the next start logs in again without the web form.
        app.restart();
        // String.valueOf turns the toolbar's CharSequence title into a String for the comparison.
        assertEquals("My Account", String.valueOf(app.toolbar().getTitle()));
        app.tap("Items out");
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 30 of 31"));
    }

    @Test
    public void renewsOneItemAndAll() throws Exception {
        app = AppDriver.start("wms");
        app.drawer("Log In");
        logIn(app);
        app.tap("Items out");
        // The Amber Lantern is the loan at its renewal limit, so this renewal is expected to fail.
        SirsiSteps.tapInRow(app, R.id.out_list, "The Amber Lantern", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Renewal failed"));
        app.tap("OK");

        SirsiSteps.tapInRow(app, R.id.out_list, "The Copper Lantern", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        // Index 2 of the stub's loans is The Copper Lantern; one renewal raises its count from 0
        // to 1.
        JSONObject copper = WmsStub.patron(CORA).getJSONArray("loans").getJSONObject(2);
        assertEquals(1, copper.getInt("renewals"));
        assertEquals(28, copper.getInt("due"));
        app.tap("OK");

        // All but the one at its limit and the one another patron requested.
        app.tap("Renew all");
        app.tap("Yes");
        // 31 loans less the two that cannot renew gives 29; Copper is renewed a second time.
        assertTrue(app.screenText().contains("29 of 31 items renewed"));
        assertEquals(2, WmsStub.patron(CORA).getJSONArray("loans").getJSONObject(2).getInt("renewals"));
        // Loan 1, requested by another patron, keeps its count of 0.
        assertEquals(0, WmsStub.patron(CORA).getJSONArray("loans").getJSONObject(1).getInt("renewals"));
    }

    @Test
    public void cancelsAHoldAndLogsOut() throws Exception {
        app = AppDriver.start("wms");
        app.drawer("Log In");
        logIn(app);
        app.tap("Holds");
        // The first Cancel hold belongs to Calm Harbor, so the list drops from 3 to 2.
        app.tap("Cancel hold");
        app.tap("Yes");
        assertTrue(app.screenText().contains("Hold cancelled"));
        app.tap("OK");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 2 of 2"));
        assertFalse(app.screenText().contains("Calm Harbor"));
        assertEquals(2, WmsStub.patron(CORA).getJSONArray("requests").length());

        app.drawer("Log Out");
        assertFalse(AccountSession.isLoggedIn());
        // Signing out clears the stored auth URL, so the next start cannot sign in on its own.
        assertNull(PrefsStore.getAuthUrl());
        assertTrue(app.screenText().contains("[web_login_web_view] <web page"));
        app.restart();
        // With no stored URL, drawer item 1 reads Log In again.
        assertEquals("Log In", AppInitializer.getItems().get(1).getLocalizedTitle(app.activity));
    }

    @Test
    public void refusesCallsSignedWithAnOldSecret() {
        // Rotated before start, so every signed call the app makes in this run is checked against
        // a secret it does not use.
        WmsStub.rotateSecret("a-newer-secret");
        app = AppDriver.start("wms");
        app.drawer("Log In");
        logIn(app);
        app.tap("Items out");
        // Refused calls leave the list empty rather than showing an error.
        assertTrue(app.screenText().contains("[no_items_out_label]"));
        assertFalse(app.screenText().contains("[items_out_title_text_view]"));
        // Only asserts more than zero, since the number of signed calls is not fixed here.
        assertTrue(WmsStub.refusedSignatures() > 0);
    }
}
