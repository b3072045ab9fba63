package jobs;

import static org.junit.Assert.assertEquals;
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
import host.AppDriver;
import stubs.ExlibrisStub;

/**
 * Catalog search with the Ex Libris back end (the search API of ExlibrisStub), its facets, sort and
 * paging, and placing a hold from the results, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ExlibrisCatalogTest {

    @Before
    public void resetStandIn() {
        ExlibrisStub.reset();
        // A remembered pickup library would skip the "Main Library" prompt expected in
        // placesAHoldFromTheResults, so it is cleared before and after.
        BranchSteps.forgetPickupChoice();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
        BranchSteps.forgetPickupChoice();
    }

    @Test
    public void searchesWithFacetsAndPages() {
        AppDriver app = AppDriver.start("exlibris");
        app.type("#search_field", "harbour");
        app.submit("#search_field");
        // 33 results at 30 a page leave 3 for the second page.
        assertTrue(app.screenText().contains("1 - 30 of 33 results for \"harbour\""));
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 33 of 33 results for \"harbour\""));
        app.tap("#previous_result_list");
        assertTrue(app.screenText().contains("1 - 30 of 33 results for \"harbour\""));

        app.menu("action_results_filter");
        app.tap("Resource type");
        assertTrue(app.screenText().contains("[facet_value_text_view] videos\n[facet_count_text_view] 5"));
        app.tap("videos");
        assertTrue(app.screenText().contains("1 - 5 of 5 results for \"harbour\""));
        app.menu("action_results_filter");
        app.tap("Sort by");
        app.tap("Title");
        String sorted = app.screenText();
        assertTrue(sorted.contains("1 - 5 of 5 results for \"harbour\""));
        // By title the first row is The Amber Harbour (the search API's own order starts with The Painted Harbour).
        assertEquals("[record_item_title] The Amber Harbour",
                sorted.substring(sorted.indexOf("[record_item_title]")).split("\n")[0]);
    }

    @Test
    public void placesAHoldFromTheResults() throws Exception {
        AppDriver app = AppDriver.start("exlibris");
        app.type("#search_field", "harbour");
        app.submit("#search_field");
        // Not logged in: the hold asks for the login first, then for the pickup library.
        SirsiSteps.tapInRow(app, R.id.list, "The Quiet Harbour", R.id.record_item_hold_button);
        // The hold opens the login. This patron, unlike IRIS, logs in by username.
        app.type("#user_field", "ovale");
        app.type("#password_field", "compass");
        app.tap("#login_submit_button");
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray requests = ExlibrisStub.user("ovale").getJSONArray("requests");
        // One request before, with the new one added after it.
        assertEquals(2, requests.length());
        JSONObject placed = requests.getJSONObject(1);
        assertEquals("9910000001", placed.getString("mms"));
        assertEquals("EAST", placed.getString("pickup"));
        app.tap("OK");

        // A title the patron has already requested: the back end refuses it.
        SirsiSteps.tapInRow(app, R.id.list, "The Northern Harbour", R.id.record_item_hold_button);
        assertTrue(app.screenText().contains("Hold failed"));
        // The refusal adds nothing.
        assertEquals(2, ExlibrisStub.user("ovale").getJSONArray("requests").length());
    }
}
