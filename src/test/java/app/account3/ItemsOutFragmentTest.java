package app.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.stacksdiscovery.jplib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import jobs.SirsiSteps;
import stubs.SirsiStub;

/**
 * The renewal refusals the items-out screen explains: the renewal limit reached, and an item another patron
 * waits for. The due date stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsOutFragmentTest {

    @Before
    public void resetStandIn() {
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void showsWhyARenewalIsRefused() throws Exception {
        AppDriver app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, SirsiSteps.ADA, "1234");
        app.tap("Items out");

        SirsiSteps.tapInRow(app, R.id.out_list, "The Winter River", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Renewal failed"));
        assertTrue(app.screenText().contains("The item cannot be renewed because it has reached its renewal limit."));
        app.tap("OK");

        SirsiSteps.tapInRow(app, R.id.out_list, "The Hidden River", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("The item cannot be renewed because another patron has requested it."));
        assertEquals(2, SirsiStub.patron(SirsiSteps.ADA).getJSONArray("checkouts").getJSONObject(0).getInt("renewals"));
        assertEquals(0, SirsiStub.patron(SirsiSteps.ADA).getJSONArray("checkouts").getJSONObject(2).getInt("renewals"));
    }
}
