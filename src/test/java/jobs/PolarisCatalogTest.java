package jobs;

import static jobs.PolarisAccountTest.NORA;
import static jobs.PolarisAccountTest.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.PolarisStub;

/**
 * Catalog search with the Polaris back end (paging, facets), the Locate tab and placing a hold with the
 * volume choice and the server's hold-request prompt, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PolarisCatalogTest {

    @Before
    public void resetStandIn() {
        PolarisStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void searchesPagesAndFilters() {
        AppDriver app = AppDriver.start("polaris");
        app.type("#search_field", "harbor");
        app.submit("#search_field");
        assertTrue(app.screenText().contains("1 - 30 of 33 results for \"harbor\""));
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 33 of 33 results for \"harbor\""));

        app.menu("action_results_filter");
        app.tap("Format");
        app.tap("DVDs");
        assertTrue(app.screenText().contains("1 - 4 of 4 results for \"harbor\""));
        assertFalse(app.screenText().contains("The Quiet Harbor"));
        app.menu("action_results_filter");
        app.tap("Order by");
        app.tap("Title");
        assertTrue(app.screenText().indexOf("The Distant Harbor") < app.screenText().indexOf("The Second Harbor"));
    }

    @Test
    public void locatesAndPlacesAHoldOnAVolume() throws Exception {
        AppDriver app = AppDriver.start("polaris");
        app.type("#search_field", "atlas");
        app.submit("#search_field");
        app.tap("Atlas of Harbor Towns");
        app.tap("Locate");
        String holdings = app.screenText();
        assertTrue(holdings.contains("[holdings_group_name_text_view] East Branch"));
        assertTrue(holdings.contains("[holdings_group_name_text_view] Main Library"));

        // Not logged in: the hold asks for the login, the pickup library, then the volume; the server
        // asks to confirm a hold on one volume of the title, and the answer places it.
        app.tap("#record_detail_hold_button");
        app.type("#user_field", NORA);
        app.type("#password_field", PIN);
        app.tap("#login_submit_button");
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("[volume_text_view] Vol. 1"));
        // Turning the device keeps the record and the picker.
        app.rotate();
        app.tap("Vol. 2");
        assertTrue(app.screenText().contains("The hold is for Vol. 2 only. Do you want to place it?"));
        assertFalse(app.screenText().contains("[volume_text_view]"));
        app.tap("OK");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray holds = PolarisStub.patron(NORA).getJSONArray("holds");
        JSONArray placed = holds.getJSONArray(holds.length() - 1);
        assertEquals(5, holds.length());
        assertEquals("5101", placed.getString(1));
        assertEquals(4, placed.getInt(3));
        assertEquals("Vol. 2", placed.getString(6));

        // Made again by the system, the picker has lost the hold it was for, and closes.
        app.tap("OK");
        app.back();
        app.tap("#record_item_hold_button");
        assertTrue(app.screenText().contains("[volume_text_view] Vol. 1"));
        app.recreate();
        assertFalse(app.screenText().contains("[volume_text_view]"));

        // Made again by the system on the record's screen, its tabs find their record; the app
        // starts again at its first screen (logged in: the account).
        app.drawer("Search");
        app.type("#search_field", "atlas");
        app.submit("#search_field");
        app.tap("Atlas of Harbor Towns");
        app.recreate();
        assertTrue(app.screenText().contains("[account_detail_name_text_view] Nora Fielding"));
    }
}
