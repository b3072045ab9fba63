package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.stacksdiscovery.jplib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;
import host.CameraStandIn;
import stubs.SirsiStub;

/**
 * The library-card jobs on the Sirsi stand-in: the card is scanned at login (a made PDF417 card image, read
 * by the app's own PDF417 reader), and the account details tab draws the card number as a barcode, or as a QR code
 * with the override switch on, that reads back as the card number.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCardTest {

    /**
     * The Sirsi steps' patron: the card image file is named after this number, and the same number
     * logs in.
     */
    static final String CARD = SirsiSteps.ADA;

    /**
     * The camera image is a system property, so it outlives the test. Clearing it keeps later
     * scanners from reading this card.
     */
    @After
    public void coverLens() {
        System.clearProperty(CameraStandIn.IMAGE_SETTING);
    }

    @Test
    public void scannedCardFillsLogin() {
        SirsiStub.reset();
        // The app's camera reads this image file.
        System.setProperty(CameraStandIn.IMAGE_SETTING, "stubs/server/data/camera/card-" + CARD + ".png");
        AppDriver app = AppDriver.start("sirsi");
        app.drawer("Log In");
        // The first tap only asks for the camera permission. Once it is granted, the second tap
        // opens the scanner.
        app.tap("#login_scan_button");
        app.answerPermission(true);
        app.tap("#login_scan_button");
        ScanToSearchTest.awaitScanner(app);

        // The scan fills the user field with the card number. The password is still typed by hand.
        assertEquals(CARD, ((TextView) app.activity.findViewById(R.id.user_field)).getText().toString());
        app.type("#password_field", "1234");
        app.tap("#login_submit_button");
        assertTrue(app.screenText(), app.screenText().contains("Ada Reader"));
    }

    @Test
    public void drawnCardReadsBackAsCardNumber() throws Exception {
        AppDriver app = logIn();
        assertEquals(CARD, read(app, new PDF417Reader()));

        // The switch redraws the same number as a QR code.
        app.tap("#account_override_switch");
        assertEquals(CARD, read(app, new QRCodeReader()));
    }

    static AppDriver logIn() {
        SirsiStub.reset();
        AppDriver app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, CARD, "1234");
        assertTrue(app.screenText(), app.screenText().contains("[account_barcode_number_label] " + CARD));
        return app;
    }

    /** Reads the card image the details tab shows with the zxing library's reader, as any scanner would. */
    private static String read(AppDriver app, Reader reader) throws Exception {
        ImageView image = app.activity.findViewById(R.id.account_barcode_image_view);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB pixels row by row (a stride of one row width), as RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // decode throws when no readable code is found, which fails the test.
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))))
                .getText();
    }
}
