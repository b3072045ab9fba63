/*
 * Exercises the Discovery search source against the test server and DiscoveryStub: results, covers
 * and paging, the filters dialog and the query parameters it adds, a research starter, record
 * details from the retrieve call, their links, citations, and session and token renewal. Checks
 * read both the screen text and the server's request log, counted from a mark so only this test's
 * calls are seen. DiscoveryStub is reset before every test and the account signed out after it, so
 * expired tokens, sessions and a login don't carry over.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountSession;
import app.config.BaseRecord;
import app.init.ResourceTypeRouter;
import host.AppDriver;
import stubs.DiscoveryStub;

/**
 * The "Discovery" search source from the app's start (payload variant "discovery", stand-in
 * DiscoveryStub over discovery-records.json): results and paging, the filters dialog, a research starter,
 * a record's Details tab and its links, a citation, and the discovery session with its renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySearchTest {

    @Before
    public void resetStandIn() {
        // An expiry set by an earlier test would otherwise change this test's calls.
        DiscoveryStub.reset();
    }

    @After
    public void logOut() {
        // One test logs in; signing out keeps every test starting signed out.
        AccountSession.signOut();
    }

    /**
     * Starts the discovery configuration, picks the Discovery source and submits the term, leaving
     * the first page of results shown.
     */
    private static AppDriver searchFor(String term) {
        AppDriver app = AppDriver.start("discovery");
        app.drawer("Search");
        app.choose("#provider_spinner", "Discovery");
        app.type("#search_field", term);
        app.submit("#search_field");
        return app;
    }

    /** The stand-in server's calls since the mark, "METHOD path?query". */
    private static List<String> callsSince(int mark) {
        // Copied under the log's lock, the same lock mark takes, so callers can iterate the copy
        // while the server keeps appending.
        synchronized (AppDriver.server().log) {
            return new ArrayList<>(AppDriver.server().log.subList(mark, AppDriver.server().log.size()));
        }
    }

    /** The discovery calls since the mark that open the session or search (not the rows' retrieves). */
    private static List<String> sessionAndSearchCalls(int mark) {
        List<String> calls = new ArrayList<>();
        for (String call : callsSince(mark)) {
            // uidauth fetches a token, CreateSession opens a session and rest/search runs a
            // search; the retrieves made for each row are left out so the counts stay fixed.
            if (call.contains("/uidauth") || call.contains("/CreateSession") || call.contains("/rest/search?")) {
                calls.add(call);
            }
        }
        return calls;
    }

    private static int mark() {
        synchronized (AppDriver.server().log) {
            return AppDriver.server().log.size();
        }
    }

    /**
     * Returns the last search sent since the mark, or null if none; each filter change runs a new
     * search, so the latest carries the current filters.
     */
    private static String lastSearch(int mark) {
        String last = null;
        for (String call : callsSince(mark)) {
            if (call.contains("/edsapi/rest/search?")) {
                last = call;
            }
        }
        return last;
    }

    /** The texts of the result row with that title, up to the next row. */
    private static String row(String screen, String title) {
        // Cuts one row from the screen text: from this title's marker to the next row's title
        // marker, or to the end for the last row.
        int start = screen.indexOf("[record_item_title] " + title);
        assertTrue(screen, start >= 0);
        // start + 1 skips the row's own marker so the next one is found.
        int end = screen.indexOf("[record_item_title]", start + 1);
        return end < 0 ? screen.substring(start) : screen.substring(start, end);
    }

    /**
     * The day is fixed at 1 and months count from 0, so (2022, 11) is December 2022.
     */
    private static void pickDate(AppDriver app, String button, int year, int month) {
        app.tap(button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void searchesWithTheDiscoverySourceAndPages() {
        AppDriver app = AppDriver.start("discovery");
        app.drawer("Search");
        Spinner sources = (Spinner) app.find("#provider_spinner");
        // The spinner offers exactly two sources.
        assertEquals(2, sources.getCount());
        app.choose("#provider_spinner", "Discovery");

        // An empty field finds nothing: the search screen's own message.
        app.submit("#search_field");
        assertTrue(app.screenText().contains("The search could not be completed. Please try again later."));
        // Dismissing the message leaves the search screen ready for a real term.
        app.tap("OK");

        app.type("#search_field", "cats");
        app.submit("#search_field");
        String screen = app.screenText();
        // 34 hits in pages of 30: this page shows 1 - 30, the next 31 - 34.
        assertTrue(screen, screen.contains("[header_text_view] 1 - 30 of 34 results for \"cats\""));
        // The first record has a cover; the second has none, so its row shows no cover frame.
        assertTrue(screen, screen.contains("[record_item_book_jacket_image] <image 64x96>\n"
                + "[record_item_title] The Secret Life of Cats\n[record_item_Authors] Harlow, Ada"));
        assertTrue(screen, screen.contains("[record_item_catalog_button] Catalog\n"
                + "[record_item_title] Cats at Home: A Practical Guide"));
        String book = row(screen, "The Secret Life of Cats");
        assertTrue(book, book.contains("[record_item_online_button] Online"));
        assertTrue(book, book.contains("[record_item_catalog_button] Catalog"));
        assertFalse(book, book.contains("[record_item_read_button]"));

        // A record whose cover can't be fetched shows the placeholder.
        RecyclerView list = (RecyclerView) app.find("#list");
        // Scrolling brings row 4 into view so it binds and fetches its cover; settle lets that
        // finish before the bitmap is read.
        list.scrollToPosition(4);
        app.settle();
        // getResults holds the shown page's records in list order, so index 4 is the fifth row.
        BaseRecord bigCats = (BaseRecord) ResourceTypeRouter.getResults().get(4);
        assertEquals("Big Cats of the World", bigCats.getTitle());
        Bitmap placeholder = BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.no_image);
        // sameAs compares pixels, so the record's cover must equal the decoded no_image drawable.
        assertTrue(placeholder.sameAs(bigCats.getCoverBitmap()));

        app.tap("#next_result_list");
        screen = app.screenText();
        assertTrue(screen, screen.contains("[header_text_view] 31 - 34 of 34 results for \"cats\""));
        assertTrue(screen, screen.contains("[record_item_title] Les chats de Paris"));
        app.tap("#previous_result_list");
        assertTrue(app.screenText().contains("[header_text_view] 1 - 30 of 34 results for \"cats\""));
    }

    @Test
    public void filtersNarrowTheListAndClear() {
        AppDriver app = searchFor("cats");
        // Marked after the first search, so lastSearch sees only the filtered searches.
        int mark = mark();

        app.menu("action_results_filter");
        app.tap("Expanders");
        app.tap("Full text");
        // The full-text expander widens the hits from 34 to 37.
        assertTrue(app.screenText().contains("1 - 30 of 37 results"));
        assertTrue(lastSearch(mark).contains("&expander=fulltext"));

        app.menu("action_results_filter");
        app.tap("Source Type");
        // The facet row shows its count, 5, which matches the filtered total that follows.
        assertTrue(app.screenText().contains("[facet_value_text_view] Magazine\n[facet_count_text_view] 5"));
        app.tap("Magazine");
        assertTrue(app.screenText().contains("1 - 5 of 5 results"));

        // A limiter keeps the facet and the expander.
        app.menu("action_results_filter");
        assertTrue(app.screenText().contains("Source Type : Magazine"));
        app.tap("Limiters");
        app.tap("Full text");
        assertTrue(app.screenText().contains("1 - 4 of 4 results"));
        String search = lastSearch(mark);
        // The search carries the limiter, the expander and the facet filter together; the facet
        // filter is the percent-encoded "1,SourceType:Magazine".
        assertTrue(search, search.contains("&limiter=FT:y") && search.contains("&expander=fulltext")
                && search.contains("&facetfilter=1%2CSourceType%3AMagazine"));

        app.menu("action_results_filter");
        app.tap("Order by");
        app.tap("Date Newest");
        String screen = app.screenText();
        assertTrue(screen, screen.indexOf("Keeping cats cool in summer") < screen.indexOf("Ten toys your cats will love"));
        search = lastSearch(mark);
        // The sort parameter comes directly before the facet filter in the query.
        assertTrue(search, search.contains("&sort=date&facetfilter=1%2CSourceType%3AMagazine"));

        app.menu("action_results_filter");
        app.tap("Publication Date");
        pickDate(app, "#facet_date_from_button", 2021, 0);
        pickDate(app, "#facet_date_to_button", 2022, 11);
        app.tap("#facet_date_apply_button");
        screen = app.screenText();
        assertTrue(screen, screen.contains("1 - 2 of 2 results"));
        assertTrue(screen, screen.indexOf("Ten toys your cats will love") < screen.indexOf("Why cats knock things off tables"));
        // January 2021 to December 2022 is sent as DT1:2021-01/2022-12.
        assertTrue(lastSearch(mark).contains("&limiter=DT1:2021-01/2022-12"));

        app.menu("action_results_filter");
        app.tap("Clear filters");
        // Clearing returns to the unfiltered 34 results.
        assertTrue(app.screenText().contains("1 - 30 of 34 results for \"cats\""));
    }

    @Test
    public void showsTheMatchingResearchStarterFirstAndOpensIt() {
        AppDriver app = searchFor("dogs");
        String screen = app.screenText();
        // The research starter is listed before the ordinary results.
        assertTrue(screen, screen.contains("1 - 6 of 6 results for \"dogs\"")
                && screen.indexOf("Dog Domestication") < screen.indexOf("Cats and Dogs Together"));
        assertTrue(screen, row(screen, "Dog Domestication")
                .contains("[record_item_extra_info] Research Starter, Reference Entry"));
        // A mark of 0 scans the whole log; relatedcontent=rs asks for research starters.
        assertTrue(lastSearch(0).contains("&relatedcontent=rs&"));
        app.tap("Dog Domestication");
        assertTrue(app.screenText().contains("[record_detail_item_title] Dog Domestication"));
        // The starter is retrieved by its own dbid and an.
        assertTrue(callsSince(0).contains("GET /discovery/edsapi/rest/retrieve?dbid=ers&an=ers.rs001"));

        app.back();
        // Two backs leave the record and the results, so the next term is typed on the search
        // screen.
        app.back();
        app.type("#search_field", "birds");
        app.submit("#search_field");
        screen = app.screenText();
        // A term with no matching starter shows none.
        assertTrue(screen, screen.contains("1 - 3 of 3 results for \"birds\"") && !screen.contains("Research Starter"));
    }

    @Test
    public void recordDetailsComeFromTheRetrieveAndOpenTheirLinks() {
        AppDriver app = searchFor("social bonds");
        // The row's full-text Read button shows once the row's record is retrieved; no catalog link.
        String row = row(app.screenText(), "Social bonds between domestic cats and their owners");
        // This row offers Read but no Catalog button.
        assertTrue(row, row.contains("[record_item_read_button] Read") && !row.contains("Catalog"));
        app.tap("Social bonds between domestic cats and their owners");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Details"));
        assertTrue(screen, screen.contains("[record_detail_item_title] Social bonds between domestic cats and their owners"));
        assertTrue(screen, screen.contains("Abstract: A survey of 800 households on attachment between cats and people."));
        assertTrue(callsSince(0).contains("GET /discovery/edsapi/rest/retrieve?dbid=jnl&an=jnl.ct003"));

        // Cleared so index 0 is the intent this tap starts.
        app.startedIntents.clear();
        app.tap("#record_detail_read_button");
        assertEquals("https://fulltext.example.org/pdf/ct003.pdf", app.startedIntents.get(0).getDataString());

        // The permanent link asks a signed-out user to log in first.
        app.startedIntents.clear();
        app.tap("#record_detail_online_button");
        // Signed out, the tap starts nothing; the login fields are then filled, and after
        // submitting the link opens.
        assertTrue(app.startedIntents.isEmpty());
        app.type("#user_field", "21000000001");
        app.type("#password_field", "1234");
        app.tap("#login_submit_button");
        // The link carries the record's db and AN plus site, authype, custid and groupid.
        assertEquals("https://search.example.org/login.aspx?direct=true&db=jnl&AN=jnl.ct003&site=eds-live"
                + "&authype=ip,guest&custid=stackslib&groupid=main", app.startedIntents.get(0).getDataString());
    }

    @Test
    public void citesARecordFromItsDetails() {
        AppDriver app = searchFor("vocal");
        app.tap("Vocal communication in cats");
        app.tap("#record_detail_citations_button");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[citation_style_text_view] APA"));
        assertTrue(screen, screen.contains("[citation_text_view] Ito, H. (2018). Vocal communication in cats. Animal Cognition Letters."));
        assertTrue(screen, screen.contains("[citation_style_text_view] MLA"));
        assertTrue(screen, screen.contains("[citation_style_text_view] Chicago"));
        // Citations are fetched once with styles=all, using the record's an and dbid.
        assertTrue(callsSince(0).contains("GET /discovery/edsapi/rest/citationstyles?styles=all&an=jnl.ct004&dbid=jnl"));
        app.tap("#citations_close_button");
        assertFalse(app.screenText().contains("[citation_style_text_view]"));
    }

    @Test
    public void opensTheSessionAtStartAndRenewsAnExpiredOne() {
        int mark = mark();
        AppDriver app = searchFor("cats");
        List<String> start = callsSince(mark);
        // At start the token comes before the session, and the session before the last info call.
        int auth = start.indexOf("POST /discovery/authservice/rest/uidauth");
        int session = start.indexOf("GET /discovery/edsapi/rest/CreateSession?profile=mobile&guest=y");
        // lastIndexOf takes the final info call, which must still come before the first menu icon
        // is downloaded.
        int info = start.lastIndexOf("GET /discovery/edsapi/rest/info");
        assertTrue(start.toString(), auth >= 0 && auth < session && session < info);
        assertTrue(start.toString(), info < start.indexOf("GET /files/search.png"));

        // The token expired: the search is refused, a new token is fetched and the search goes through.
        DiscoveryStub.expireTokens();
        mark = mark();
        app.tap("#next_result_list");
        assertTrue(app.screenText().contains("31 - 34 of 34 results"));
        List<String> calls = sessionAndSearchCalls(mark);
        // Three calls: the refused page-2 search, a new token, and the same search again.
        assertEquals(calls.toString(), 3, calls.size());
        assertTrue(calls.toString(), calls.get(0).contains("pagenumber=2") && calls.get(1).contains("/uidauth")
                && calls.get(2).contains("pagenumber=2"));

        // The session expired: a new session, and the search goes through.
        DiscoveryStub.expireSessions();
        mark = mark();
        app.tap("#previous_result_list");
        assertTrue(app.screenText().contains("1 - 30 of 34 results"));
        calls = sessionAndSearchCalls(mark);
        assertEquals(calls.toString(), 3, calls.size());
        // Three calls: the refused page-1 search, a new session, and the same search again.
        assertTrue(calls.toString(), calls.get(0).contains("pagenumber=1") && calls.get(1).contains("/CreateSession")
                && calls.get(2).contains("pagenumber=1"));
    }

    @Test
    public void startsAndFailsTheSearchWhenTheAuthServiceGivesNoToken() {
        // payload-discovery-noauth.json points the auth service at a path that only answers a 404 page.
        AppDriver app = AppDriver.start("discovery-noauth");
        app.drawer("Search");
        app.choose("#provider_spinner", "Discovery");
        app.type("#search_field", "cats");
        app.submit("#search_field");
        // With no token the search ends with the search screen's failure message.
        assertTrue(app.screenText().contains("The search could not be completed."));
    }
}
