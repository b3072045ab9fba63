package app.account;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import callbacks.HoldCallback;
import host.AppDriver;
import jobs.SirsiSteps;
import stubs.ExlibrisStub;

/**
 * The Ex Libris manager's hold without a pickup library (no branch chosen): it goes to the configured default
 * branch (providerCredentials.defaultBranchId), which the users API accepts as a pickup library.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Before
    public void resetStandIn() {
        ExlibrisStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void aHoldWithoutPickupLibraryGoesToTheDefaultBranch() throws Exception {
        AppDriver app = AppDriver.start("exlibris");
        SirsiSteps.logIn(app, "ovale", "compass");
        final StringBuilder result = new StringBuilder();
        AccountManager.placeHold(new HoldCallback() {
            @Override
            public void onHoldEmpty(String faultString) {
                result.append("placed");
            }

            @Override
            public void onHoldError(String faultString) {
                result.append("error: ").append(faultString);
            }

            @Override
            public void onHoldSuccess() {
            }

            @Override
            public void onSessionTimeout() {
            }
        }, "9910000037", null);
        app.settle();
        assertEquals("placed", result.toString());
        JSONArray requests = ExlibrisStub.user("ovale").getJSONArray("requests");
        assertEquals("MAIN", requests.getJSONObject(requests.length() - 1).getString("pickup"));
    }
}
