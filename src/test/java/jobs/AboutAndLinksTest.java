/*
 * Drives the app through AppDriver to check the About screen's version line and the drawer's two
 * link entries, reading results from the screen text and from the intents the activity started.
 * Each link check reads the last started intent, so launches made earlier in the same test don't
 * interfere.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * The About screen and the drawer's link entries: "Library Website" (web_url) opens the browser,
 * "Library Reader" (androidBundleId) opens that app, or its store page when it isn't installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndLinksTest {

    @Test
    public void aboutShowsTheVersionOrThatItIsUnknown() {
        AppDriver app = AppDriver.start();
        app.drawer("About");
        assertEquals("[txtVersionInfo] Version 1.0\n", app.screenText());

        // Removing the app's own package from the shadow package manager makes the version lookup
        // fail, which the screen reports as "Version unknown".
        shadowOf(app.activity.getPackageManager()).deletePackage(app.activity.getPackageName());
        // Switching to another screen and back rebuilds About, so the version is looked up again
        // after the deletion.
        app.drawer("Search");
        app.drawer("About");
        assertEquals("[txtVersionInfo] Version unknown\n", app.screenText());
    }

    @Test
    public void linkEntriesOpenTheBrowserOrTheAppOrItsStorePage() {
        AppDriver app = AppDriver.start();
        app.drawer("Library Website");
        Intent browser = app.startedIntents.get(app.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.library.example/", browser.getDataString());

        app.drawer("Library Reader");
        Intent store = app.startedIntents.get(app.startedIntents.size() - 1);
        assertEquals("market://details?id=org.example.library.reader", store.getDataString());

        // Registering a launcher activity for the reader's package makes it count as installed, so
        // the same entry now launches that activity instead of the store page.
        ComponentName reader = new ComponentName("org.example.library.reader", "org.example.library.reader.Main");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(reader, launcher);
        app.drawer("Library Reader");
        Intent opened = app.startedIntents.get(app.startedIntents.size() - 1);
        assertEquals(reader, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
