package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * The NoveList tab's web view loads the NoveList page (its script from the setting
 * stacks.novelist.url, here the stand-in RelatedStub) for the record's ISBN with the profile's credentials; a
 * record without an ISBN shows its label.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelistTabTest {

    private static String page(AppDriver app) {
        // The page is loaded as HTML with a base URL, not by its address, so the shadow's last
        // loadDataWithBaseURL holds the markup.
        return shadowOf((WebView) app.find("#webView")).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loadsTheNovelistPageForTheRecordsIsbn() {
        AppDriver app = RecordSteps.openRecord("extras", "practical guide", "Cats at Home: A Practical Guide");
        app.tap("NoveList");
        String page = page(app);
        // The script's address is built from the server's base URL, so the page's script comes
        // from the test server.
        assertTrue(page, page.contains("<script type=\"text/javascript\" src=\"" + AppDriver.server().getBaseUrl()
                + "/novelist/novelistselect/ns2init.js\">"));
        assertTrue(page, page.contains("<div data-novelist-novelistselect=\"9780000000028\"></div>"));
        // The ISBN and the profile's credentials go into the page's init call.
        assertTrue(page, page.contains("ISBN: '9780000000028',version: '2.3'}, 'stacks.main','nl-pass',"));
        // With an ISBN, the no-ISBN label is hidden.
        assertEquals(View.GONE, app.activity.findViewById(com.stacksdiscovery.jplib.R.id.noISBNTextView).getVisibility());

        // Back out of the record before running a second search.
        app.back();
        app.back();
        RecordSteps.search(app, "vocal");
        app.tap("Vocal communication in cats");
        app.tap("NoveList");
        assertTrue(app.screenText().contains(
                "[noISBNTextView] This title has no ISBN, so NoveList has nothing to show for it."));
    }
}
