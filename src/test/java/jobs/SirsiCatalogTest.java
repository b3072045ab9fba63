/*
 * Drives catalog search, paging, the Locate tab and holds against SirsiStub. It starts in the
 * "sirsi" configuration and then in "discovery-sirsi", where discovery records get their holdings
 * and holds through the catalog. Holds are checked on screen and in the stub's patron holds, where
 * each hold is a JSON object with a title id and a pickup code. BranchSteps.forgetPickupChoice
 * runs before and after each test, so a pickup branch chosen earlier never preselects one later.
 * That matters because a remembered choice skips the pickup prompt, and the asserts on the default
 * Main Library depend on it being cleared.
 */
package jobs;

import static jobs.SirsiSteps.ADA;
import static jobs.SirsiSteps.BEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import host.AppDriver;
import stubs.SirsiStub;

/**
 * Catalog search with the Sirsi back end, paging, the Locate tab and placing a hold, from the
 * app's start; holds on discovery records and their Locate tab through the catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class SirsiCatalogTest {

    @Before
    public void resetStandIn() {
        SirsiStub.reset();
        // Clears the pickup branch remembered from any earlier run, so the first hold asks again
        // and offers Main Library.
        BranchSteps.forgetPickupChoice();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
        // Also cleared afterwards, since the tests below change the choice to East Branch.
        BranchSteps.forgetPickupChoice();
    }

    @Test
    public void searchesPagesLocatesAndPlacesAHold() throws Exception {
        AppDriver app = AppDriver.start("sirsi");
        app.type("#search_field", "winter garden");
        app.submit("#search_field");
        // A two-word query narrows the results to one title; the next one-word query gives 33,
        // shown 30 per page.
        assertTrue(app.screenText().contains("1 - 1 of 1 results for \"winter garden\""));
        app.back();
        app.type("#search_field", "garden");
        app.submit("#search_field");
        assertTrue(app.screenText().contains("1 - 30 of 33 results for \"garden\""));
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 33 of 33 results for \"garden\""));

        // Tapped while the second page is shown.
        app.tap("The Hollow Garden");
        app.tap("Locate");
        String holdings = app.screenText();
        assertTrue(holdings.contains("[holdings_group_name_text_view] Main Library"));
        assertTrue(holdings.contains("[holdings_group_name_text_view] East Branch"));

        // Not logged in: the hold asks for the login first, then for the pickup library.
        app.tap("#record_detail_hold_button");
        app.type("#user_field", ADA);
        app.type("#password_field", "1234");
        app.tap("#login_submit_button");
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray holds = SirsiStub.patron(ADA).getJSONArray("holds");
        JSONObject placed = holds.getJSONObject(holds.length() - 1);
        // The patron had 31 holds; the new one is appended last, stored under title id 1032 with
        // pickup code EAST for East Branch.
        assertEquals(32, holds.length());
        assertEquals("1032", placed.getString("title"));
        assertEquals("EAST", placed.getString("pickup"));
        app.tap("OK");

        // A title the patron already holds: the back end refuses it.
        app.back();
        // Goes back to the results and then to the first page, where the row's hold button is for
        // a title the patron already holds.
        app.tap("#previous_result_list");
        app.tap("Place hold");
        assertTrue(app.screenText().contains("Hold failed"));
        assertEquals(32, SirsiStub.patron(ADA).getJSONArray("holds").length());
    }

    @Test
    public void placesHoldsOnDiscoveryRecordsThroughTheCatalog() throws Exception {
        // Discovery records backed by the catalog: Locate and holds go to SirsiStub.
        AppDriver app = AppDriver.start("discovery-sirsi");
        app.type("#search_field", "secret river");
        app.submit("#search_field");
        // Locate asks the catalog for the title by the record's accession number (cat.1037 -> 1037).
        app.tap("The Secret River");
        app.tap("Locate");
        String holdings = app.screenText();
        assertTrue(holdings, holdings.contains("[holdings_group_name_text_view] Main Library")
                && holdings.contains("[holdings_group_name_text_view] East Branch"));
        app.back();
        app.tap("Place hold");
        app.type("#user_field", BEN);
        app.type("#password_field", "2222");
        app.tap("#login_submit_button");
        // The pickup prompt shows the default branch, because setUp cleared any earlier choice.
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        app.tap("OK");
        app.back();
        app.type("#search_field", "golden river");
        app.submit("#search_field");
        // No pickup prompt this time: the East Branch choice made above is remembered, which is
        // why the stored hold below has pickup EAST.
        app.tap("Place hold");
        assertTrue(app.screenText().contains("Hold placed"));
        app.tap("OK");

        // Senior Cats (cat.ct030): its accession number is no catalog title.
        app.back();
        app.type("#search_field", "senior cats");
        app.submit("#search_field");
        app.tap("Senior Cats: Care in the Later Years");
        app.tap("Locate");
        assertTrue(app.screenText().contains("No holdings found for this title."));
        app.back();
        app.tap("Place hold");
        assertTrue(app.screenText().contains("Hold failed"));
        app.tap("OK");
        // The patron starts with 2 holds; the two new ones follow at indices 2 and 3, and the
        // refused hold added nothing.
        JSONArray holds = SirsiStub.patron(BEN).getJSONArray("holds");
        assertEquals(4, holds.length());
        assertEquals("1037", holds.getJSONObject(2).getString("title"));
        assertEquals("1038", holds.getJSONObject(3).getString("title"));
        assertEquals("EAST", holds.getJSONObject(3).getString("pickup"));

        app.drawer("My Account");
        app.tap("Holds");
        assertTrue(app.screenText().contains("[holds_header_text_view] 1 - 4 of 4"));
        // Scrolls the list so the later rows, with the new holds, are drawn and show up in the
        // screen text.
        app.scroll("#holds_list");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[hold_title_text_view] The Secret River")
                && screen.contains("[hold_title_text_view] The Golden River"));
    }
}
