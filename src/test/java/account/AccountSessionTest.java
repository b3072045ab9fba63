package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.init.PrefsStore;
import callbacks.LoginCallback;
import host.AppDriver;
import jobs.SirsiSteps;
import stubs.SirsiStub;

/**
 * The login lock: five failed logins in a row lock the card-and-PIN login for five minutes from the last failure;
 * a success clears the count.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    private final StringBuilder results = new StringBuilder();

    private final LoginCallback record = new LoginCallback() {
        @Override
        public void onLoginSuccess() {
            results.append("ok;");
        }

        @Override
        public void onLoginError(String message) {
            results.append("failed;");
        }
    };

    @Before
    public void resetStandIn() {
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void fiveFailuresLockTheLoginForFiveMinutes() {
        AppDriver app = AppDriver.start("sirsi");
        // Four failures stay below the limit of five.
        for (int i = 0; i < 4; i++) {
            AccountSession.login(SirsiSteps.ADA, "9999", record);
            app.settle();
        }
        assertEquals("failed;failed;failed;failed;", results.toString());
        assertFalse(AccountSession.isLoginDisabled());
        // The fifth failure in a row sets the lock.
        AccountSession.login(SirsiSteps.ADA, "9999", record);
        app.settle();
        assertTrue(AccountSession.isLoginDisabled());
        // The lock runs 300 seconds from the last failure, and some time has passed since, so the
        // remainder must be just under 300.
        assertTrue(AccountSession.getRemainingLockSeconds() > 290 && AccountSession.getRemainingLockSeconds() < 300);

        // The login screen refuses even the right PIN while locked, without asking the back end.
        int calls = AppDriver.server().log.size();
        // The correct PIN, entered through the login screen.
        SirsiSteps.logIn(app, SirsiSteps.ADA, "1234");
        assertTrue(app.screenText().contains("Too many failed attempts. Please try again in 5 minutes."));
        assertFalse(String.join(" ", AppDriver.server().log.subList(calls, AppDriver.server().log.size()))
                .contains("loginUser"));

        // Five minutes after the last failure the lock is gone and the count starts again.
        PrefsStore.setLoginFailureTime(new Timestamp(System.currentTimeMillis() - 5 * 60 * 1000));
        // Checking the lock after it has expired also clears the failure count, as the next
        // assertion shows.
        assertFalse(AccountSession.isLoginDisabled());
        assertEquals(0, PrefsStore.getLoginFailureCount());

        AccountSession.login(SirsiSteps.ADA, "9999", record);
        app.settle();
        // Counting starts again from zero after the lock ends.
        assertEquals(1, PrefsStore.getLoginFailureCount());
        AccountSession.login(SirsiSteps.ADA, "1234", record);
        app.settle();
        assertTrue(results.toString().endsWith("failed;ok;"));
        // A successful login resets the count to 0.
        assertEquals(0, PrefsStore.getLoginFailureCount());
    }
}
