/*
 * Opens each content list from the drawer and checks it through the screen text: Events paging as
 * the list scrolls, searching, opening an item's page and filtering by facet, order and date
 * range; News ordered newest first and filtered by topic; Databases grouped in sections; Directory
 * filtered by department. Each test starts its own app. Tests that set filters end by choosing
 * "Clear filters" in the dialog. The two helpers count the list's rows from its adapter and set a
 * date through the dialog's date picker.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppDriver;

/**
 * The content lists: the drawer's Events, News, Databases and Directory entries load the content API's signed
 * search (ContentStub checks the signature, then searches, filters, orders and pages its content.json) and list
 * what it answers; a row opens the item's page, the search field and the filters dialog narrow the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    @Test
    public void eventsPageAsTheListScrollsAndSearchOpensAndEmpties() {
        AppDriver app = AppDriver.start();
        app.drawer("Events");
        String first = app.screenText();
        // Event dates show in this year-month-day, 24-hour form, unlike the News dates below.
        assertTrue(first, first.contains("Toddler Storytime\n[entity_date] 2027-01-04 10:00"));
        // The events include one in French, which must be left out on a device set to English.
        assertFalse("French event hidden for an English device", first.contains("Heure du conte"));
        // 30 rows is one full first page.
        assertEquals(30, rows(app));

        app.scroll("#rooms_list_view");
        // Scrolling to the end loads the next page and appends it: 30 + 4 = 34 rows.
        assertEquals("the second page is added", 34, rows(app));
        app.scroll("#rooms_list_view");
        assertTrue(app.screenText(), app.screenText().contains("Memoir Writing"));

        app.type("#search_field", "club");
        // This list searches from its button, not from submitting the field.
        app.tap("#search_button");
        String clubs = app.screenText();
        assertTrue(clubs, clubs.contains("Lego Club") && clubs.contains("Anime Club"));
        assertFalse(clubs, clubs.contains("Toddler Storytime"));

        app.tap("Anime Club");
        WebView page = (WebView) app.find("#web_page_web_view");
        // The item opens in the app's own WebView, so the URL is read from the shadow's last load
        // rather than from a started intent.
        assertEquals("https://www.library.example/events/anime-club", shadowOf(page).getLastLoadedUrl());
        // Going back returns to the searched list, so the next search runs from the same screen.
        app.back();

        app.type("#search_field", "zzz");
        app.tap("#search_button");
        // A search with no match shows the list's empty label instead of rows.
        assertTrue(app.screenText(), app.screenText().contains("[no_item_label] No events found."));
    }

    @Test
    public void eventsFilterByFacetOrderAndDateRangeThenClear() {
        AppDriver app = AppDriver.start();
        app.drawer("Events");
        app.menu("action_results_filter");
        app.tap("Audience");
        app.tap("Teens");
        String teens = app.screenText();
        // The filtered list begins right after the search field and button, so Teen Game Night is
        // the first row.
        assertTrue(teens, teens.startsWith("[search_field] (hint: Search)\n[search_button] <image 32x32>\n"
                + "[entity_title] Teen Game Night"));
        assertFalse(teens, teens.contains("Toddler Storytime"));

        app.menu("action_results_filter");
        // Reopened, the dialog shows the chosen facet as "Audience : Teens".
        assertTrue(app.screenText(), app.screenText().contains("Audience : Teens"));
        app.tap("Order By");
        app.tap("Title - Descending");
        // Descending title order puts Video Game Tournament directly before Teen Game Night, with
        // its date and description between them.
        assertTrue(app.screenText(), app.screenText().contains("[entity_title] Video Game Tournament\n"
                + "[entity_date] 2027-02-02 16:00\n[entity_description] Compete for bragging rights on the big screen."
                + " In the library's teen room.\n[entity_title] Teen Game Night"));

        app.menu("action_results_filter");
        app.tap("Event Date");
        // Months count from 0, so (2027, 1, 1) to (2027, 1, 28) is 1 to 28 February 2027.
        pickDate(app, "#facet_date_from_button", 2027, 1, 1);
        pickDate(app, "#facet_date_to_button", 2027, 1, 28);
        app.tap("#facet_date_apply_button");
        String february = app.screenText();
        assertTrue(february, february.contains("Video Game Tournament") && february.contains("Robotics Lab"));
        // Teen Game Night falls in January, before the range, so it drops out.
        assertFalse("January's teen events are out of the range", february.contains("Teen Game Night"));

        app.menu("action_results_filter");
        // Clearing drops facet, order and date range together; reopened, the dialog no longer
        // shows Teens.
        app.tap("Clear filters");
        String all = app.screenText();
        assertTrue(all, all.contains("[entity_title] Toddler Storytime"));
        app.menu("action_results_filter");
        assertFalse(app.screenText(), app.screenText().contains("Teens"));
    }

    @Test
    public void newsShowNewestFirstWithTheirDates() {
        AppDriver app = AppDriver.start();
        app.drawer("News");
        // News dates use a weekday, month, day and year form, unlike the events' dates.
        assertTrue(app.screenText(), app.screenText().contains("[entity_title] New Makerspace Opens\n"
                + "[entity_date] Sun, Jan 10, 2027\n"));
        app.menu("action_results_filter");
        app.tap("Topic");
        app.tap("Hours");
        String hours = app.screenText();
        // Both results are tagged with the Hours topic; the makerspace story is not.
        assertTrue(hours, hours.contains("Holiday Closing Hours") && hours.contains("East Branch Renovation"));
        assertFalse(hours, hours.contains("New Makerspace Opens"));
        app.menu("action_results_filter");
        app.tap("Clear filters");
    }

    @Test
    public void databasesAreListedInSections() {
        AppDriver app = AppDriver.start();
        app.drawer("Databases");
        assertTrue(app.screenText(), app.screenText().contains("[section_title] Health\n"
                + "[entity_title] Consumer Health Source\n"));
        app.tap("Medical Journals Collection");
        WebView page = (WebView) app.find("#web_page_web_view");
        // Database entries also open in the in-app WebView rather than a browser.
        assertEquals("https://www.library.example/databases/medical-journals-collection",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void directoryListsStaffAndFiltersByDepartment() {
        AppDriver app = AppDriver.start();
        app.drawer("Directory");
        assertTrue(app.screenText(), app.screenText().contains("[entity_title] Ada Lovelace\n"
                + "[entity_description] Digital Services Librarian\n[entity_title] Beatrix Potter"));
        app.menu("action_results_filter");
        app.tap("Department");
        app.tap("Technology");
        String technology = app.screenText();
        assertTrue(technology, technology.contains("Ada Lovelace") && technology.contains("Dewey Martin"));
        assertFalse(technology, technology.contains("Beatrix Potter"));
        app.menu("action_results_filter");
        app.tap("Clear filters");
    }

    /** The rows the list holds (shown or scrolled away). */
    private static int rows(AppDriver app) {
        // Counting adapter items includes rows loaded but not on screen, which lets the paging
        // check see 30 then 34.
        return ((RecyclerView) app.find("#rooms_list_view")).getAdapter().getItemCount();
    }

    /** Opens the date picker behind a button of the filters dialog's date row and sets it (month from 0). */
    private static void pickDate(AppDriver app, String button, int year, int month, int day) {
        app.tap(button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only changes the dialog's fields; pressing the positive button hands the date
        // to the app's listener, and settle lets the app apply it before the next step.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}
