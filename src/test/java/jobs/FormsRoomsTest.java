package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppDriver;

/**
 * Forms and Rooms: the lists come from the payload's forms / rooms addresses (ContentStub answers in
 * the language asked for, or everything when it has nothing in it). On a German device, which this library does
 * not offer, the app keeps only its default language's entries (hide_other_lang_forms / _rooms); a row opens
 * its page in WebPageFragment, whose "done" action goes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class FormsRoomsTest {

    @Test
    public void formsOfOtherLanguagesAreHiddenAndAFormOpens() {
        // The app asks for German, which ContentStub has no forms in: it sends them all.
        assertEquals("de", Locale.getDefault().getLanguage());
        // No payload name, unlike the Ex Libris tests.
        AppDriver app = AppDriver.start();
        app.drawer("Forms");
        String forms = app.screenText();
        assertTrue(forms, forms.contains("[form_title] Library Card Application\n[form_title] Purchase Suggestion\n"
                + "[form_title] Meeting Room Request"));
        // The French entries are dropped by hide_other_lang_forms.
        assertFalse(forms, forms.contains("Demande de carte"));

        app.tap("Purchase Suggestion");
        WebView page = (WebView) app.find("#web_page_web_view");
        assertEquals("https://www.library.example/forms/suggest", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noFormsShowsTheFormsLabel() {
        AppDriver app = AppDriver.start();
        AppDriver.server().setDown(true);
        // Reset in finally, so a failing drawer call cannot leave the shared server down.
        try {
            app.drawer("Forms");
        } finally {
            AppDriver.server().setDown(false);
        }
        // The whole screen is the label alone, with no rows.
        assertEquals("[no_forms_label] No forms found.\n", app.screenText());
    }

    @Test
    public void roomsOfOtherLanguagesAreHiddenAndARoomOpensItsBookingPage() {
        AppDriver app = AppDriver.start();
        app.drawer("Rooms");
        String rooms = app.screenText();
        assertTrue(rooms, rooms.contains("[room_title] Study Room A\n[room_title] Study Room B\n"
                + "[room_title] Community Meeting Room"));
        assertFalse(rooms, rooms.contains("Salle de r"));

        app.tap("Community Meeting Room");
        WebView page = (WebView) app.find("#web_page_web_view");
        assertEquals("https://www.library.example/rooms/book/r3", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void doneOnTheWebPageReturnsToTheList() {
        AppDriver app = AppDriver.start();
        app.drawer("Rooms");
        app.tap("Study Room A");
        app.menu("action_done_with_webview");
        // Back on the list, whose first row is the room that was opened.
        assertTrue(app.screenText(), app.screenText().startsWith("[room_title] Study Room A\n"));
    }
}
