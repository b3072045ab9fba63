/*
 * Checks the app's start: the order of its calls to the test server, the toolbar's colour and
 * title, the drawer opening on first run with its entries, the retry dialog when init fails, and
 * the login screen of a login-required configuration. The server's down flag outlives a test, so
 * serverUp puts it back after each one.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.stacksdiscovery.jplib.R;

import host.AppDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the configuration from the stand-in, the themed toolbar, the drawer with the payload's menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs after every test, passed or failed, so a test that took the server down can't break the
     * next start.
     */
    @After
    public void serverUp() {
        AppDriver.server().setDown(false);
    }

    @Test
    public void startFetchesTheConfigurationAndOpensTheDrawerWithItsEntries() {
        // The server log grows across starts; remembering its size limits the check to this
        // start's calls.
        int before = AppDriver.server().log.size();
        AppDriver app = AppDriver.start();

        // the configuration, then each menu icon in the menu's order, then the header logo: one after another
        List<String> calls = new ArrayList<>();
        for (String call : AppDriver.server().log.subList(before, AppDriver.server().log.size())) {
            // Only the init POST and file downloads are kept, so other calls made during the start
            // don't disturb the order check.
            if (call.endsWith("/init") || call.contains("/files/")) {
                calls.add(call);
            }
        }
        assertEquals(Arrays.asList("POST /init", "GET /files/search.png", "GET /files/account.png",
                "GET /files/locations.png", "GET /files/events.png", "GET /files/directory.png",
                "GET /files/forms.png", "GET /files/rooms.png", "GET /files/news.png", "GET /files/databases.png",
                "GET /files/about.png", "GET /files/weblink.png", "GET /files/applink.png", "GET /files/logout.png",
                "GET /files/logo.png"), calls);

        // The cast holds only if the background is a plain ColorDrawable; the value is compared
        // bit for bit, alpha included.
        assertEquals(0xFF1E6E8C, ((ColorDrawable) app.toolbar().getBackground()).getColor());
        assertTrue(app.toolbar().isShown());
        assertEquals("Search", String.valueOf(app.toolbar().getTitle()));
        assertNotNull(app.find("#search_field"));
        assertTrue(drawerOpen(app));
        assertTrue(app.drawerEntries().contains("[drawer_header_image] <image 160x48>"));
        assertEquals(Arrays.asList("Search", "Log In", "Locations", "Events", "Directory", "Forms", "Rooms", "News",
                "Databases", "About", "Library Website", "Library Reader", "Log Out"), titles(app));

        // choosing an entry closes the drawer and the title follows it; a link entry opens the browser
        app.drawer("About");
        assertFalse(drawerOpen(app));
        assertEquals("About", String.valueOf(app.toolbar().getTitle()));
        app.drawer("Library Website");
        assertEquals("https://www.library.example/", String.valueOf(app.startedIntents.get(0).getData()));
        // Opening a link starts the browser but leaves the title at the last screen chosen.
        assertEquals("About", String.valueOf(app.toolbar().getTitle()));

        // once the user has seen the menu it no longer opens by itself
        app.restart();
        // After the restart the first screen is Search again, and the drawer stays closed because
        // the menu was seen in the earlier run.
        assertEquals("Search", String.valueOf(app.toolbar().getTitle()));
        assertFalse(drawerOpen(app));
    }

    @Test
    public void failedInitShowsTheRetryDialogAndRetryStartsOnceTheServerAnswers() {
        AppDriver.server().setDown(true);
        AppDriver app = AppDriver.start();
        assertTrue(app.screenText().contains("Unable to start"));
        assertFalse(app.toolbar().isShown());

        app.tap("Retry");
        // With the server still down the retry fails again and one dialog stays shown.
        assertEquals(1, app.dialogs().size());

        AppDriver.server().setDown(false);
        app.tap("Retry");
        assertTrue(app.dialogs().isEmpty());
        assertTrue(app.toolbar().isShown());
        assertEquals("Search", String.valueOf(app.toolbar().getTitle()));
        // 13 is the count of entries listed in the first test.
        assertEquals(13, titles(app).size());
    }

    @Test
    public void loginRequiredConfigurationShowsTheLoginScreen() {
        AppDriver app = AppDriver.start("loginrequired");

        assertFalse(app.toolbar().isShown());
        assertNotNull(app.find("#user_field"));
        assertNotNull(app.find("#password_field"));
        assertFalse(drawerOpen(app));
    }

    private static boolean drawerOpen(AppDriver app) {
        return ((DrawerLayout) app.activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    private static List<String> titles(AppDriver app) {
        List<String> titles = new ArrayList<>();
        for (String entry : app.drawerEntries()) {
            // Only title rows count: the header image and other labelled views are skipped, and
            // the prefix is cut so the list holds bare titles.
            if (entry.startsWith("[drawer_item_title] ")) {
                titles.add(entry.substring("[drawer_item_title] ".length()));
            }
        }
        return titles;
    }
}
