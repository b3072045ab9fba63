package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * The "Internal" source: the search screen's site-wide search (payload-internal.json turns it on) sends
 * the content API's signed search without a type; InternalSearchFragment lists the pages with next and previous.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalSearchTest {

    /**
     * The first page holds 30 results, so 42 results show as 1 - 30 and then 31 - 42. The previous
     * button brings the header back to the first page.
     */
    @Test
    public void siteWideSearchPagesForwardAndBackAndOpensAResult() {
        AppDriver app = AppDriver.start("internal");
        app.type("#search_field", "library");
        app.submit("#search_field");
        assertTrue(app.screenText(), app.screenText().contains(
                "[header_text_view] 1 - 30 of 42 results for \"library\"\n[next_result_list] <image 32x32>\n"
                        + "[result_title] Library Hours and Locations\n"));

        app.tap("#next_result_list");
        assertTrue(app.screenText(), app.screenText().contains("[header_text_view] 31 - 42 of 42 results"));
        app.tap("#previous_result_list");
        assertTrue(app.screenText(), app.screenText().contains("[header_text_view] 1 - 30 of 42 results"));

        // A row off the screen: the tap scrolls the list to it.
        app.tap("Family Movie Afternoon");
        // The result opens in the app's own web view. The shadow keeps the last URL that view was
        // asked to load.
        WebView page = (WebView) app.find("#web_page_web_view");
        assertEquals("https://www.library.example/events/family-movie-afternoon", shadowOf(page).getLastLoadedUrl());
    }
}
