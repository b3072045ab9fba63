/*
 * Each test starts the app from its first screen through AppDriver, opens Locations from the
 * drawer and checks what the screen shows against the branches in the payload. The list test reads
 * the rendered text, where every view appears as "[id] text", and counts branches through the
 * ExpandableListView's adapter. The map tests fetch the GoogleMap behind the MapView with
 * AppDriver.map and check its markers and camera. Taps that leave the app are checked through
 * lastIntent, the newest entry in the driver's startedIntents.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * The drawer's Locations, from the payload's "locations" (the French-language branch is hidden, as
 * hide_other_lang_locations says): the list tab with each branch's address, phones and hours, and the map tab
 * (the stand-in map keeps its markers and camera) whose info windows open directions.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Test
    public void listShowsTheBranchesWithTheirHoursAndLinksPhoneAndAddress() {
        AppDriver app = AppDriver.start();
        app.drawer("Locations");
        String list = app.screenText();
        // The hours are matched exactly, padding spaces included: one line of day labels, then one
        // line of values in the same order, so a change to their spacing fails this check.
        assertTrue(list, list.contains("[location_name] Central Library\nAddress\n"
                + "[location_address] 100 Main Street, Springfield, IL 62701\n"));
        assertTrue(list, list.contains("[location_phone] (555) 010-0100\n"));
        assertTrue(list, list.contains("[location_hours_labels] Monday Tuesday Wednesday Thursday Friday Saturday Sunday \n"
                + "[location_hours_values]    9 am to 8 pm    9 am to 8 pm    9 am to 8 pm    9 am to 8 pm"
                + "    9 am to 5 pm    10 am to 5 pm    1 pm to 5 pm \n"));
        // The group count is the number of branch rows, whatever rows are expanded.
        ExpandableListAdapter branches = ((ExpandableListView) app.find("#locations_list_view")).getExpandableListAdapter();
        assertEquals("each English branch once, the French one hidden", 2, branches.getGroupCount());

        app.tap("(555) 010-0100");
        // The phone link keeps only the digits: "(555) 010-0100" becomes tel:5550100100.
        assertEquals("tel:5550100100", lastIntent(app).getDataString());
        app.tap("100 Main Street, Springfield, IL 62701");
        // The address goes into a geo: query at 0,0, URL-encoded, so spaces become "+" and the
        // comma becomes "%2C".
        assertEquals("geo:0,0?q=100+Main+Street%2C+Springfield%2C+IL+62701", lastIntent(app).getDataString());

        app.tap("East Branch");
        // East Branch lists only three days, so the labels are built for each branch and not from
        // a fixed week.
        assertTrue(app.screenText(), app.screenText().contains("[location_hours_labels] Monday Wednesday Saturday \n"));
    }

    @Test
    public void mapHasAMarkerAtEachBranchAndFitsThemAll() {
        AppDriver app = AppDriver.start();
        app.drawer("Locations");
        app.tap("Map");
        GoogleMap map = AppDriver.map((MapView) app.find("#locations_map"));
        List<Marker> markers = map.getMarkers();
        // The markers follow the payload's order: Central Library first, East Branch second.
        assertEquals(2, markers.size());
        assertEquals("Central Library", markers.get(0).getTitle());
        assertEquals(39.8017, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-89.6436, markers.get(0).getPosition().longitude, 1e-9);
        // The snippet is the address, the phone line padded with spaces, then one "Day: hours"
        // line for each day.
        assertTrue(markers.get(0).getSnippet(), markers.get(0).getSnippet().startsWith(
                "100 Main Street, Springfield, IL 62701\n Phone: (555) 010-0100 \nMonday: 9 am to 8 pm\n"));
        assertEquals("East Branch", markers.get(1).getTitle());
        assertEquals(39.7990, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(-89.6040, markers.get(1).getPosition().longitude, 1e-9);

        // The bounds take the extremes of both markers: southwest is East's latitude 39.7990 with
        // Central's longitude -89.6436, and northeast is Central's 39.8017 with East's -89.6040.
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        assertEquals(39.7990, bounds.southwest.latitude, 1e-9);
        assertEquals(-89.6436, bounds.southwest.longitude, 1e-9);
        assertEquals(39.8017, bounds.northeast.latitude, 1e-9);
        assertEquals(-89.6040, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void infoWindowTapOpensDirectionsToTheBranch() {
        AppDriver app = AppDriver.start();
        app.drawer("Locations");
        app.tap("Map");
        app.step("marker:East Branch");
        app.step("infowindow");
        // The URL writes East Branch's 39.7990 and -89.6040 without trailing zeros, as
        // 39.799,-89.604.
        Intent directions = lastIntent(app);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // From where the device is (no start point) to the branch.
        assertEquals("http://maps.google.com/maps?daddr=39.799,-89.604", directions.getDataString());
    }

    private static Intent lastIntent(AppDriver app) {
        // If no intent was started, get(-1) throws and the test fails there.
        return app.startedIntents.get(app.startedIntents.size() - 1);
    }
}
