package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.OidcStub;
import stubs.SirsiStub;

/**
 * Logging in through the configured OpenID Connect provider (payload-oidc.json: authProvider plus the
 * Sirsi back end; stand-ins OidcStub and SirsiStub), from the app's start: the provider's page in the WebView (the
 * host plays its browser: step web), the code exchanged for a token, the user info, then the Sirsi login by name
 * with the PIN override, landing in the account.
 */
@RunWith(RobolectricTestRunner.class)
public class OidcLoginTest {

    /**
     * Both stubs are reset, so their counts of issued codes and tokens start at 0.
     */
    @Before
    public void resetStandIns() {
        OidcStub.reset();
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void logsInThroughTheProvidersPageAndLandsInTheAccount() {
        AppDriver app = AppDriver.start("oidc");
        app.drawer("Log In");
        app.web("username=ada.reader&password=wrong");
        assertTrue(app.screenText().contains("The user name or password is not correct."));
        // A wrong password stays on the provider's page: no code is issued, so the app has nothing
        // to exchange.
        assertEquals(0, OidcStub.codesIssued());

        app.web("username=ada.reader&password=sso-pass-1");
        // Exactly one code was exchanged for a token.
        assertEquals(1, OidcStub.tokensIssued());
        assertTrue(AccountSession.isLoggedIn());
        assertTrue(app.screenText().contains("[account_detail_name_text_view] Ada Reader"));
        app.tap("Items out");
        // 31 items over pages of 30.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 30 of 31"));
    }

    @Test
    public void refusesARedirectWithAnotherState() {
        AppDriver app = AppDriver.start("oidc");
        app.drawer("Log In");
        // The page's state field changed on the way: the redirect carries a state the app didn't send.
        app.web("username=ada.reader&password=sso-pass-1&state=forged");
        // The code was issued but never exchanged: the app checks the state before asking for a
        // token.
        assertEquals(1, OidcStub.codesIssued());
        assertEquals(0, OidcStub.tokensIssued());
        assertTrue(app.screenText().contains("Login failed"));
        assertFalse(AccountSession.isLoggedIn());
    }

    /**
     * With a Sierra catalog (variant oidc-sierra) the provider's e-mail claim finds the patron
     * (patrons/query); an e-mail no patron has is refused.
     */
    @Test
    public void logsInToASierraCatalogByTheProvidersEmail() {
        AppDriver app = AppDriver.start("oidc-sierra");
        app.drawer("Log In");
        app.web("username=gus.unknown&password=sso-pass-2");
        assertTrue(app.screenText().contains("Login failed"));
        assertFalse(AccountSession.isLoggedIn());

        // Dismiss the failure, then leave the login screen and come back to try again.
        app.tap("OK");
        app.drawer("Search");
        app.drawer("Log In");
        app.web("username=iris.lund&password=sso-pass-3");
        assertTrue(AccountSession.isLoggedIn());
        // The name appears as Sierra gives it, surname first.
        assertTrue(app.screenText().contains("[account_detail_name_text_view] Lund, Iris"));
    }
}
