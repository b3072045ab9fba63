package jobs;

import static jobs.WmsAccountTest.CORA;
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
import stubs.WmsStub;

/**
 * Catalog search with the WMS back end (OpenSearch), paging, the Locate tab (availability, with a token
 * from the token service) and placing a hold (NCIP), from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsCatalogTest {

    @Before
    public void resetStandIn() {
        WmsStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    @Test
    public void searchesPagesLocatesAndPlacesAHold() throws Exception {
        AppDriver app = AppDriver.start("wms");
        app.type("#search_field", "amber lantern");
        app.submit("#search_field");
        assertTrue(app.screenText().contains("1 - 1 of 1 results for \"amber lantern\""));
        app.back();
        app.type("#search_field", "lantern");
        app.submit("#search_field");
        assertTrue(app.screenText().contains("1 - 30 of 33 results for \"lantern\""));
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 33 of 33 results for \"lantern\""));

        app.tap("The Glass Lantern");
        app.tap("Locate");
        String holdings = app.screenText();
        // One group a location, each with its copy.
        assertTrue(holdings, holdings.contains("[holdings_group_name_text_view] Main Library\n[holdings_group_count_text_view] 1 copy"));
        assertTrue(holdings.contains("[holding_status_text_view] Status: Out\n[holding_item_type_text_view] Type: DVD\n"
                + "[holding_location_text_view] Location: Main Library"));
        app.tap("East Branch");
        holdings = app.screenText();
        assertTrue(holdings, holdings.contains("[holdings_group_name_text_view] East Branch\n[holdings_group_count_text_view] 1 copy"));
        assertTrue(holdings.contains("[holding_status_text_view] Status: In\n[holding_item_type_text_view] Type: DVD\n"
                + "[holding_location_text_view] Location: East Branch"));

        // Not logged in: the hold opens the sign-in page first, then asks for the pickup library.
        app.tap("#record_detail_hold_button");
        WmsAccountTest.logIn(app);
        assertTrue(app.screenText().contains("Your hold will be picked up at Main Library"));
        app.tap("Change pickup location");
        app.tap("East Branch");
        assertTrue(app.screenText().contains("Hold placed"));
        JSONArray requests = WmsStub.patron(CORA).getJSONArray("requests");
        JSONObject placed = requests.getJSONObject(requests.length() - 1);
        assertEquals(4, requests.length());
        assertEquals("7100031", placed.getString("record"));
        assertEquals("129480", placed.getString("pickup"));
        app.tap("OK");

        // The same title again: the service refuses a second request.
        app.tap("#record_detail_hold_button");
        assertTrue(app.screenText().contains("Hold failed"));
        assertEquals(4, WmsStub.patron(CORA).getJSONArray("requests").length());
    }
}
