/*
 * Runs a search and opens a record on the "sirsi" configuration, then waits on TrackerStub for the
 * three screen views and the search event. The tracker's hits are cleared first so hits left by
 * earlier tests can't satisfy the waits.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;
import stubs.TrackerStub;

/**
 * A search and an opened record reach the tracker (AnalyticsEvents through the tracker stand-ins)
 * as screen views and as the search event with its keyword and hit count.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void searchAndRecordAreTracked() {
        TrackerStub.reset();
        AppDriver app = AppDriver.start("sirsi");
        app.type("#search_field", "garden");
        app.submit("#search_field");
        // The hit count comes from the results header, so the event value is checked against what
        // the screen showed rather than a fixed number.
        Matcher header = Pattern.compile("of (\\d+) results for").matcher(app.screenText());
        assertTrue(app.screenText(), header.find());
        app.tap("The Winter Garden");

        // Each hit is awaited for up to 5000 ms; null means it never arrived.
        assertNotNull(TrackerStub.await("screen Search", 5000));
        assertNotNull(TrackerStub.await("screen SearchResults", 5000));
        assertNotNull(TrackerStub.await("screen Record Details", 5000));
        TrackerStub.Hit search = TrackerStub.await("event garden", 5000);
        assertNotNull(String.valueOf(TrackerStub.hits()), search);
        assertEquals("58", search.get("idsite"));
        assertEquals("Catalog", search.get("e_n"));
        // e_v is compared as a float, so "12" and "12.0" both match a header count of 12.
        assertEquals(Float.parseFloat(header.group(1)), Float.parseFloat(search.get("e_v")), 0f);
    }
}
