package jobs;

import static jobs.SierraAccountTest.IRIS;
import static jobs.SierraAccountTest.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.SierraStub;

/**
 * Catalog search with the Sierra back end (MARC records, paging), the Locate tab and placing a hold,
 * from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SierraCatalogTest {

    @Before
    public void resetStandIn() {
        SierraStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void searchesPagesLocatesAndPlacesAHold() throws Exception {
        AppDriver app = AppDriver.start("sierra");
        app.type("#search_field", "lantern");
        app.submit("#search_field");
        // 32 results at 30 per page: 1 - 30, then 31 - 32.
        assertTrue(app.screenText().contains("1 - 30 of 32 results for \"lantern\""));
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 32 of 32 results for \"lantern\""));
        // Back to the search screen for a new term.
        app.back();
        // Words of the summary (MARC 520) match too.
        app.type("#search_field", "keepers children");
        app.submit("#search_field");
        // Matches only through the summary words.
        assertTrue(app.screenText().contains("1 - 1 of 1 results for \"keepers children\""));

        app.tap("Keepers of the Light");
        app.tap("Locate");
        assertTrue(app.screenText().contains("[holdings_group_name_text_view] Main Library"));
        assertTrue(app.screenText().contains("[holding_call_number_text_view] Call number: 387.155 MOR"));

        // Not logged in: the hold asks for the login first, then for the pickup library.
        app.tap("#record_detail_hold_button");
        app.type("#user_field", IRIS);
        app.type("#password_field", PIN);
        app.tap("#login_submit_button");
        // Main Library is offered as the pickup before it is changed.
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray holds = SierraStub.patron(IRIS).getJSONArray("holds");
        JSONArray placed = holds.getJSONArray(holds.length() - 1);
        // 3 holds before plus the one placed gives 4.
        assertEquals(4, holds.length());
        // Position 2 holds the record and position 3 the chosen pickup; the value at position 3
        // follows from choosing East Branch.
        assertEquals("1000101", placed.getString(2));
        assertEquals("e", placed.getString(3));
        app.tap("OK");

        // The same title again: the back end refuses it.
        app.tap("#record_detail_hold_button");
        // A second hold on the same title is refused, and the count stays 4.
        assertTrue(app.screenText().contains("Hold failed"));
        assertEquals(4, SierraStub.patron(IRIS).getJSONArray("holds").length());
    }
}
