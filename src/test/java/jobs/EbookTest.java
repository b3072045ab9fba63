/*
 * Drives the app end to end under Robolectric against the EbookStub server and asserts on three
 * things: the rendered screen text, the server's request log and the stub's per-patron account
 * entries. The helpers build the common search path, slice the request log, fetch pages the app
 * hands to the browser and compute expected due dates. Before each test the stub is reset and the
 * redirect property is set, and after each test the session is signed out, so no checkout, hold or
 * login carries into the next test. One test pauses the app's serial background executor with
 * latches to fix the order of a checkout and the reload that follows it.
 */
package jobs;

import static jobs.SirsiSteps.ADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.stacksdiscovery.jplib.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSession;
import app.init.ResourceTypeRouter;
import app.session.LibrarySession;
import host.AppDriver;
import stubs.EbookStub;

/**
 * The e-book service from the app's start (payload variant "ebook": the "overdrive" ebookProvider and
 * the Sirsi back end for the login; stand-in EbookStub over ebook.json): the "eResources" search with paging and
 * facets, a record's details, checkout in a chosen format, reading, returning, renewing, samples, holds and the
 * e-book account.
 */
@RunWith(RobolectricTestRunner.class)
public class EbookTest {

    /**
     * Card number of the second patron, who takes the last copy of a title and whose own checkout
     * of "Seed to Table" is renewed at the end.
     */
    private static final String BEN = "21000000002";

    @Before
    public void resetStandIn() {
        EbookStub.reset();
        // The content page served for a checkout links back to this address, which the read step
        // checks against the server's base URL.
        System.setProperty("stacks.ebook.redirect", AppDriver.server().getBaseUrl() + "/ebook/done");
    }

    @After
    public void logOut() {
        // Without this, a login left by one test would already be active when the next test starts
        // the app.
        AccountSession.signOut();
    }

    /**
     * Logs in as ADA first only when logIn is true, because checkout, hold and renew need a
     * patron. The search runs from the drawer's Search screen with the provider switched to
     * eResources.
     */
    private static AppDriver searchFor(String term, boolean logIn) {
        AppDriver app = AppDriver.start("ebook");
        if (logIn) {
            SirsiSteps.logIn(app, ADA, "1234");
        }
        app.drawer("Search");
        app.choose("#provider_spinner", "eResources");
        app.type("#search_field", term);
        app.submit("#search_field");
        return app;
    }

    /**
     * Returns a copy of the log entries from index mark to the end, taken inside a block
     * synchronized on the log. The copy stays fixed while the server keeps appending. A mark of 0
     * returns the whole log.
     */
    private static List<String> callsSince(int mark) {
        synchronized (AppDriver.server().log) {
            return new ArrayList<>(AppDriver.server().log.subList(mark, AppDriver.server().log.size()));
        }
    }

    /**
     * Scans the whole log and keeps overwriting, so the result is the newest "/products?" call, or
     * null if no search was logged.
     */
    private static String lastSearch() {
        String last = null;
        for (String call : callsSince(0)) {
            if (call.contains("/products?")) {
                last = call;
            }
        }
        return last;
    }

    /** What the browser would show for a link the app opened. */
    private static String open(String url) throws Exception {
        // Reads the whole body as UTF-8 with no status check. HttpURLConnection throws an
        // IOException from getInputStream for error statuses, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String inDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The 24L makes the product long. In int arithmetic, days times 86,400,000 ms overflows
        // past 24 days. For example, inDays(14) adds 1,209,600,000 ms to now and prints that UTC
        // date as yyyy-MM-dd.
        return format.format(new Date(System.currentTimeMillis() + days * 24L * 60 * 60 * 1000));
    }

    @Test
    public void searchesTheEResourcesWithPagingAndFacets() {
        AppDriver app = searchFor("garden", false);
        String screen = app.screenText();
        // With 32 hits and 30 rows a page, the first page covers rows 1 to 30.
        assertTrue(screen, screen.contains("[header_text_view] 1 - 30 of 32 results for \"garden\""));
        assertTrue(screen, screen.contains("[record_item_title] The Winter Garden\n[record_item_Authors] Mara Ellison\n"
                + "[record_item_extra_info] 2 copies available, eBook\n[record_item_checkout_button] Check out\n"
                + "[record_item_sample_button] Sample"));
        app.tap("#next_result_list");
        screen = app.screenText();
        // The second page holds the remaining 2 rows, 31 to 32.
        assertTrue(screen, screen.contains("[header_text_view] 31 - 32 of 32 results for \"garden\""));
        assertTrue(screen, screen.contains("[record_item_title] Seed to Table"));
        app.tap("#previous_result_list");
        assertTrue(app.screenText().contains("[header_text_view] 1 - 30 of 32 results"));

        app.menu("action_results_filter");
        app.tap("Format");
        app.tap("OverDrive Listen");
        assertTrue(app.screenText().contains("[header_text_view] 1 - 4 of 4 results"));
        // The chosen format facet is sent to the service as the formats query parameter.
        assertTrue(lastSearch(), lastSearch().contains("&formats=audiobook-overdrive&"));
        app.menu("action_results_filter");
        app.tap("Order by");
        app.tap("Title");
        screen = app.screenText();
        assertTrue(screen, screen.indexOf("The Moon Garden") < screen.indexOf("Seed to Table"));
        // The title order is sent as sort=title:desc, and the earlier format filter is still
        // applied. Under descending order, "The Moon Garden" sorts ahead of "Seed to Table".
        assertTrue(lastSearch(), lastSearch().contains("sort=title:desc&formats=audiobook-overdrive"));
        app.menu("action_results_filter");
        assertTrue(app.screenText().contains("Order by : Title Format : OverDrive Listen"));
        app.tap("Availability");
        app.tap("Available now");
        assertTrue(app.screenText().contains("[header_text_view] 1 - 3 of 3 results"));
        // "Seed to Table" has no free copy (it shows only Place hold in
        // placesAHoldOnATitleWithNoFreeCopy), so the availability filter drops it.
        assertFalse(app.screenText().contains("Seed to Table"));
        app.menu("action_results_filter");
        app.tap("Clear filters");
        assertTrue(app.screenText().contains("[header_text_view] 1 - 30 of 32 results for \"garden\""));
    }

    @Test
    public void showsARecordWithItsAvailability() {
        AppDriver app = searchFor("winter garden", false);
        app.tap("The Winter Garden");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[record_detail_item_title] The Winter Garden A Novel"));
        assertTrue(screen, screen.contains("Author: Mara Ellison  Publisher: Northfield Press  Published: March 05, 2019"
                + "  ISBN: 9780000100016  Format: eBook  Copies available: 2  Summary: Two sisters restore"));
        assertTrue(screen, screen.contains("[record_detail_checkout_button] Check out"));
        // With 2 copies free, the record offers checkout and no hold button.
        assertFalse(screen, screen.contains("[record_detail_hold_button]"));
        // Opening the record requests the product's availability from the collection endpoint.
        assertTrue(callsSince(0).contains("GET /ebook/discovery/v1/collections/v1L1BStacks/products/"
                + EbookStub.idOf("The Winter Garden") + "/availability"));
    }

    @Test
    public void checksOutInAChosenFormatReadsAndReturns() throws Exception {
        AppDriver app = searchFor("winter garden", true);
        app.tap("The Winter Garden");
        // The results list still loading the cover when the record opened: the record shows it
        // once the list has it and the record reloads.
        Bitmap cover = ResourceTypeRouter.currentItem.getCoverBitmap();
        ResourceTypeRouter.currentItem.setCoverBitmap(null);
        app.tap("#record_detail_checkout_button");
        app.tap("Kindle Book");
        // While the current item has no cover, the record keeps the jacket view hidden. Restoring
        // the bitmap on the next line lets the reload after the return show it.
        assertEquals(View.GONE, app.activity.findViewById(R.id.record_detail_item_book_jacket).getVisibility());
        ResourceTypeRouter.currentItem.setCoverBitmap(cover);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Checked out"));
        assertTrue(screen, screen.contains("Copies available: 1"));
        assertTrue(screen, screen.contains("[item_read_button] Open") && !screen.contains("Check out"));
        String id = EbookStub.idOf("The Winter Garden");
        // The stub records a checkout as "checkout:id:format:due". Here that is the Kindle format
        // with a 14-day loan.
        assertTrue(EbookStub.account(ADA).contains("checkout:" + id + ":ebook-kindle:" + inDays(14)));
        app.tap("OK");

        // The content link of the chosen format opens in the browser, on the title.
        app.startedIntents.clear();
        app.tap("#item_read_button");
        app.tap("Kindle Book");
        String link = app.startedIntents.get(0).getDataString();
        assertTrue(link, link.startsWith(AppDriver.server().getBaseUrl() + "/ebook/content/"));
        String page = open(link);
        assertTrue(page, page.contains("<h1>The Winter Garden</h1><p>Kindle Book</p>"));
        // The link back points at the redirect set in resetStandIn.
        assertTrue(page, page.contains("href=\"" + AppDriver.server().getBaseUrl() + "/ebook/done\""));

        app.tap("#item_return_button");
        app.tap("Yes");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Item returned"));
        assertTrue(screen, screen.contains("Copies available: 2") && screen.contains("[record_detail_checkout_button]"));
        // After the return, the reload has ended: the progress view is hidden and the restored
        // cover is shown.
        assertEquals(View.GONE, app.activity.findViewById(R.id.details_progress).getVisibility());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.record_detail_item_book_jacket).getVisibility());
        assertFalse(EbookStub.account(ADA).toString().contains(id));

        // Left while the record reloads after a checkout, the screen is gone when the reload ends.
        app.tap("OK");
        app.tap("#record_detail_checkout_button");
        // Blocks the serial executor, so the checkout task queues behind the blocker. Idling the
        // main looper lets the tap post that task.
        CountDownLatch checkout = holdBackgroundTasks();
        app.click(app.find("Kindle Book"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second blocker queues after the checkout task. When the checkout finishes, the reload
        // it starts lands behind this blocker and waits.
        CountDownLatch reload = holdBackgroundTasks();
        checkout.countDown();
        // The checkout runs on a background thread. The loop polls up to 1000 times 10 ms, about
        // 10 seconds, idling the main looper so the result can reach the screen.
        for (int i = 0; i < 1000 && !app.screenText().contains("Checked out"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.click(app.find("OK"));
        // The dialog is closed and the record left while the reload is still held.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the reload after the record's screen is gone must leave the app on the results
        // list.
        reload.countDown();
        app.settle();
        assertTrue(app.screenText().contains("[record_item_title] The Winter Garden"));
    }

    /** Keeps the app's background tasks waiting until the latch is released. */
    private static CountDownLatch holdBackgroundTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void checkoutIsRefusedWhenNoCopyIsFree() {
        AppDriver app = searchFor("shade garden", true);
        assertTrue(app.screenText().contains("[record_item_extra_info] 1 copy available, eBook"));
        // Another patron takes the last copy while the list is shown.
        String id = EbookStub.idOf("The Shade Garden");
        // BEN takes the only copy after the list showed it free, so the list the app shows is out
        // of date when ADA taps checkout.
        EbookStub.checkOut(BEN, id, "ebook-epub-adobe");
        SirsiSteps.tapInRow(app, R.id.list, "The Shade Garden", R.id.record_item_checkout_button);
        app.tap("Adobe EPUB eBook");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Checkout failed"));
        assertFalse(EbookStub.account(ADA).toString().contains(id));
    }

    @Test
    public void failsTheSearchWhenNoNewTokenCanBeHad() {
        // The stub issues tokens that last 1 second. Clearing the app token makes the start fetch
        // a new one.
        System.setProperty("stubs.ebook.tokenSeconds", "1");
        LibrarySession.setAppToken(null);
        try {
            AppDriver app = AppDriver.start("ebook");
            app.drawer("Search");
            app.choose("#provider_spinner", "eResources");
            app.type("#search_field", "garden");
            // The start's token runs out, and the service can't be reached for a new one.
            app.step("wait:1500");
            AppDriver.server().setDown(true);
            app.submit("#search_field");
            assertTrue(app.screenText().contains("The search could not be completed. Please try again later."));
        } finally {
            // The finally block brings the server back up and clears the property even when an
            // assertion fails, so later tests get a working server.
            AppDriver.server().setDown(false);
            System.clearProperty("stubs.ebook.tokenSeconds");
        }
    }

    @Test
    public void renewsACheckoutFromTheResults() {
        AppDriver app = searchFor("birds", true);
        String id = EbookStub.idOf("Garden Birds of the North");
        // ADA's account starts with this checkout due in 2 days. A successful renewal moves the
        // due date to 14 days from today.
        assertTrue(EbookStub.account(ADA).contains("checkout:" + id + ":ebook-epub-adobe:" + inDays(2)));
        SirsiSteps.tapInRow(app, R.id.list, "Garden Birds of the North", R.id.item_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText().contains("Item renewed"));
        assertTrue(EbookStub.account(ADA).contains("checkout:" + id + ":ebook-epub-adobe:" + inDays(14)));
    }

    @Test
    public void opensASampleOfARecord() throws Exception {
        AppDriver app = searchFor("winter garden", false);
        app.tap("#record_item_sample_button");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[eResource_format_title_text_view] OverDrive Read\n[icon] <image 32x32>\n"
                + "[eResource_format_title_text_view] Adobe EPUB eBook"));
        app.tap("Adobe EPUB eBook");
        String sample = app.startedIntents.get(0).getDataString();
        // The sample link has the form /ebook/sample/{id}/{format} on the test server.
        assertEquals(AppDriver.server().getBaseUrl() + "/ebook/sample/" + EbookStub.idOf("The Winter Garden")
                + "/ebook-epub-adobe", sample);
        assertTrue(open(sample).contains("<h1>The Winter Garden</h1>"));
    }

    @Test
    public void placesAHoldOnATitleWithNoFreeCopy() {
        AppDriver app = searchFor("seed", true);
        String screen = app.screenText();
        // With no free copy, the row offers only Place hold.
        assertTrue(screen, screen.contains("[record_item_extra_info] Audiobook\n[record_item_hold_button] Place hold"));
        assertFalse(screen, screen.contains("Check out"));
        app.tap("#record_item_hold_button");
        assertTrue(app.screenText().contains("Hold placed"));
        // Patron 21000000003 waited first.
        assertTrue(EbookStub.account(ADA).contains("hold:" + EbookStub.idOf("Seed to Table") + ":2"));
        app.tap("OK");
        app.tap("#record_item_hold_button");
        // A second hold on the same title by the same patron is refused.
        assertTrue(app.screenText().contains("Hold failed"));
    }

    @Test
    public void showsTheEbookAccountAndActsOnIt() throws Exception {
        AppDriver app = AppDriver.start("ebook");
        SirsiSteps.logIn(app, ADA, "1234");
        // Restarting after the login means My eBooks is reached from a fresh start with the
        // session still in place.
        app.restart();
        app.drawer("My eBooks");
        String screen = app.screenText();
        assertEquals("My eBooks", String.valueOf(app.toolbar().getTitle()));
        assertTrue(screen, screen.contains("Items out\nHolds\n"));
        assertTrue(screen, screen.contains("[items_out_header_text_view] 1 - 2 of 2"));
        assertTrue(screen, screen.contains("[items_out_title_text_view] Garden Birds of the North\n"
                + "[items_out_due_date_text_view] Due: "));
        assertTrue(screen, screen.contains("[hold_title_text_view] The River House\n[hold_detail_text_view] Place in queue: 1"));

        SirsiSteps.tapInRow(app, R.id.out_list, "Garden Birds of the North", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText(), app.screenText().contains("Item renewed"));
        app.tap("OK");

        app.startedIntents.clear();
        SirsiSteps.tapInRow(app, R.id.out_list, "Small Space Gardening", R.id.items_out_read_button);
        app.tap("Kindle Book");
        assertTrue(open(app.startedIntents.get(0).getDataString()).contains("<h1>Small Space Gardening</h1>"));

        SirsiSteps.tapInRow(app, R.id.out_list, "Small Space Gardening", R.id.items_out_return_button);
        app.tap("Yes");
        app.tap("OK");
        // After the return, one of the two checkouts remains.
        assertTrue(app.screenText().contains("[items_out_header_text_view] 1 - 1 of 1"));
        SirsiSteps.tapInRow(app, R.id.holds_list, "The River House", R.id.hold_cancel_button);
        app.tap("Yes");
        app.tap("OK");
        // After renewing, returning and cancelling, ADA's account holds only the renewed checkout,
        // due in 14 days.
        assertEquals(List.of("checkout:" + EbookStub.idOf("Garden Birds of the North") + ":ebook-epub-adobe:"
                + inDays(14)), EbookStub.account(ADA));
        assertFalse(app.screenText().contains("The River House"));

        // Patron 21000000003 waits for Ben's "Seed to Table": its renewal is refused.
        app.drawer("Log Out");
        // BEN logs in with his own PIN after ADA has logged out.
        SirsiSteps.logIn(app, BEN, "2222");
        app.drawer("My eBooks");
        SirsiSteps.tapInRow(app, R.id.out_list, "Seed to Table", R.id.items_out_renew_button);
        app.tap("Yes");
        assertTrue(app.screenText(), app.screenText().contains(
                "[alertTitle] Renewal failed\n[message] The item could not be renewed."));
        // The refused renewal leaves BEN's due date unchanged at 9 days from today.
        assertTrue(EbookStub.account(BEN).contains("checkout:" + EbookStub.idOf("Seed to Table") + ":audiobook-mp3:"
                + inDays(9)));
    }
}
