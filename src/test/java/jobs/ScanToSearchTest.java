package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.stacksdiscovery.jplib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppDriver;
import host.CameraStandIn;

/**
 * The search screen's scan button opens the scanner (after the camera permission), the
 * camera sees a made EAN-13 barcode of an ISBN, and the ISBN read goes into the search; a denied permission shows
 * the app's message instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToSearchTest {

    static final String ISBN_IMAGE = "stubs/server/data/camera/isbn-9780000007001.png";

    @After
    public void coverLens() {
        // The property is global to the JVM; clearing it keeps the image from reaching later
        // tests.
        System.clearProperty(CameraStandIn.IMAGE_SETTING);
    }

    @Test
    public void scannedIsbnIsSearched() {
        System.setProperty(CameraStandIn.IMAGE_SETTING, ISBN_IMAGE);
        AppDriver app = AppDriver.start("sirsi");
        // The first tap raises the permission request; the test taps again after granting to open
        // the scanner.
        app.tap("#scan_button");
        app.answerPermission(true);
        app.tap("#scan_button");
        awaitScanner(app);

        // The results screen has replaced the search screen: its header names the ISBN read.
        String screen = app.screenText();
        assertTrue(screen, screen.contains("results for \"9780000007001\""));
        assertTrue(screen, screen.contains("The Winter Garden"));
    }

    @Test
    public void deniedCameraShowsMessage() {
        System.setProperty(CameraStandIn.IMAGE_SETTING, ISBN_IMAGE);
        AppDriver app = AppDriver.start("sirsi");
        app.tap("#scan_button");
        app.answerPermission(false);

        // A denial shows only the app's camera message as a toast, with no dialog.
        assertEquals(app.activity.getString(R.string.camera_permissions_text), ShadowToast.getTextOfLatestToast());
        assertTrue(app.dialogs().isEmpty());
        // Nothing is put into the search field.
        assertEquals("", ((TextView) app.activity.findViewById(R.id.search_field)).getText().toString());
    }

    /** The camera opens on its own thread and sees a frame a moment later: waits until the scanner has closed. */
    static void awaitScanner(AppDriver app) {
        // At most 50 waits of 100 ms, about 5 seconds, and it stops as soon as the scanner closes.
        for (int i = 0; i < 50 && scannerShown(app); i++) {
            app.step("wait:100");
        }
        // The scanner still showing after the waits means no barcode was read.
        assertTrue("the scanner read nothing", !scannerShown(app));
    }

    private static boolean scannerShown(AppDriver app) {
        return app.activity.getSupportFragmentManager().findFragmentByTag("scanner_fragment") != null;
    }
}
