package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import app.ils.IlsProvider;
import host.AppDriver;
import stubs.Sip2Stub;

/**
 * Logging in through a SIP2 proxy (payload-sip2.json, stand-in Sip2Stub), from the app's start: a wrong
 * PIN fails with the message, the right one shows what SIP2 answered, on the tabs its feature map allows.
 */
@RunWith(RobolectricTestRunner.class)
public class Sip2LoginTest {

    @Before
    public void resetStandIn() {
        // A fresh login count per test, so the 2 checked below are this test's own.
        Sip2Stub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInWithCardAndPinAndShowsThePatron() {
        AppDriver app = AppDriver.start("sip2");
        // A wrong PIN shows the failure message and leaves no session.
        SirsiSteps.logIn(app, "24000000001", "1111");
        assertTrue(app.screenText().contains("Login failed"));
        assertTrue(app.screenText().contains("The card number or PIN is not correct. Please try again."));
        assertFalse(AccountSession.isLoggedIn());
        assertNull(IlsProvider.getSession());
        app.tap("OK");

        // Only the PIN is retyped; the card number stays in its field.
        app.type("#password_field", "2468");
        app.tap("#login_submit_button");
        String details = app.screenText();
        assertTrue(details.contains("[account_detail_name_text_view] Eli Moreau"));
        assertTrue(details.contains("[account_detail_expiry_date_text_view] 2028-06-30"));
        assertTrue(details.contains("[account_assigned_branch_text_view] Main Library"));
        assertTrue(details.contains("[account_barcode_number_label] 24000000001"));
        // SIP2 has patron details only: no list tabs, no notifications for due items.
        assertFalse(app.texts().contains("Items out"));
        assertFalse(details.contains("[account_notifications_label]"));
        assertEquals(2, Sip2Stub.logins());
    }
}
