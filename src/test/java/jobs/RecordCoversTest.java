package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.stacksdiscovery.jplib.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.BaseRecord;
import app.init.ResourceTypeRouter;
import host.AppDriver;

/**
 * The result rows and the Details tab show the cover the payload's cover provider has for the
 * record's ISBN (stand-in CoversStub: one colour per title): "syndetics" (variant extras) and "dordevia" (variant
 * extras-dordevia); a record the service has no cover for shows the placeholder; a tap on the cover opens it large.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCoversTest {

    /** The colour data/extras.json gives the cover of "Cats at Home: A Practical Guide". */
    private static final int CATS_AT_HOME = 0xFFC0392B;

    private static int colour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void showsTheCoverOfTheRecordsIsbnFromEitherProvider() {
        // The mark is taken before the app starts, so the cover request made while searching is
        // among the calls.
        int mark = RecordSteps.mark();
        AppDriver app = AppDriver.start("extras");
        app.drawer("Search");
        RecordSteps.search(app, "practical guide");
        assertTrue(app.screenText().contains("[record_item_book_jacket_image] <image 80x120>\n"
                + "[record_item_title] Cats at Home: A Practical Guide"));
        assertEquals(CATS_AT_HOME, colour((ImageView) app.find("#record_item_book_jacket_image")));
        List<String> calls = RecordSteps.callsSince(mark);
        // Matched as the whole string: the ISBN and the provider's client parameter, in this query
        // order.
        assertTrue(calls.toString(), calls.contains("GET /syndetics/index.php?client=stackslib&isbn=9780000000028/LC.GIF&upc=&oclc="));

        // The Details tab shows it; a tap opens it large.
        app.tap("Cats at Home: A Practical Guide");
        assertEquals(CATS_AT_HOME, colour((ImageView) app.find("#record_detail_item_book_jacket")));
        app.tap("#record_detail_item_book_jacket");
        assertTrue(app.screenText().contains("[iv_preview_image] <image 80x120>"));
        assertEquals(CATS_AT_HOME, colour((ImageView) app.find("#iv_preview_image")));
        app.tap("#iv_preview_image");
        // A tap on the large image closes it and leaves no dialog behind.
        assertTrue(app.dialogs().isEmpty());

        // A title the service has no cover for: the placeholder.
        app.back();
        app.back();
        RecordSteps.search(app, "kindness");
        // Read from the result list rather than the view, so the placeholder can be compared
        // bitmap to bitmap.
        BaseRecord training = (BaseRecord) ResourceTypeRouter.getResults().get(0);
        assertEquals("Training Your Cats with Kindness", training.getTitle());
        Bitmap placeholder = BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.no_image);
        // sameAs holds only when size and every pixel match.
        assertTrue(placeholder.sameAs(training.getCoverBitmap()));

        // The other provider.
        mark = RecordSteps.mark();
        // Starting another variant replaces the driver; the same ISBN must give the same colour
        // from this provider.
        app = AppDriver.start("extras-dordevia");
        app.drawer("Search");
        RecordSteps.search(app, "practical guide");
        assertEquals(CATS_AT_HOME, colour((ImageView) app.find("#record_item_book_jacket_image")));
        calls = RecordSteps.callsSince(mark);
        assertTrue(calls.toString(), calls.contains(
                "GET /dordevia/jacket?userID=stacks-dv&password=dv-pass&Type=L&isbn=9780000000028&upc="));
    }
}
