package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * A record's Reviews tab shows the reviews of its ISBN from the payload's review provider
 * (stand-in ReviewsStub over data/extras.json): "chilifresh" (variant extras, a GET answering JSON) and "dordevia"
 * (variant extras-dordevia, an XML POST); a record without reviews shows the no-reviews label.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordReviewsTest {

    @Test
    public void showsTheReviewsOfTheRecordsIsbnFromEitherProvider() {
        // The mark comes before the record opens, so the review request is included.
        int mark = RecordSteps.mark();
        AppDriver app = RecordSteps.openRecord("extras", "practical guide", "Cats at Home: A Practical Guide");
        app.tap("Reviews");
        String screen = app.screenText();
        // Title (a recommended review leads with a smile), author, date, text and the vote counts.
        assertTrue(screen, screen.contains("[review_item_title_text_view] \uD83D\uDE42 Finally a guide that works\n"
                + "[review_item_author_text_view] catlady42\n[review_item_date_text_view] May-29-2015\n"
                + "[review_item_content_text_view] Clear advice on litter boxes, scratching posts and feeding."
                + " Our two cats are much calmer.\n[reviewItem_likes_text_view] 12+\n[reviewItem_dislikes_text_view] 1-"));
        // The second review is checked only up to its date; its counts are checked on their own
        // below.
        assertTrue(screen, screen.contains("[review_item_title_text_view] Good, but basic\n"
                + "[review_item_author_text_view] Tom & Jerry fan\n[review_item_date_text_view] March-14-2016\n"));
        // Likes show with "+" and dislikes with "-".
        assertTrue(screen, screen.contains("[reviewItem_likes_text_view] 3+\n[reviewItem_dislikes_text_view] 4-"));
        // The no-reviews label is absent once reviews are listed.
        assertFalse(screen, screen.contains("[no_reviews_label]"));
        assertTrue(RecordSteps.callsSince(mark).contains("GET /chilifresh/reviews?account=stacks-lib&isbn=9780000000028"));

        // A record the service has no reviews for.
        app.back();
        app.back();
        RecordSteps.search(app, "drawing");
        app.tap("Drawing Cats");
        screen = app.screenText();
        // A record with no reviews shows only the label and no review rows.
        assertTrue(screen, screen.contains("[no_reviews_label] No reviews found for this title."));
        assertFalse(screen, screen.contains("[review_item_title_text_view]"));

        // The other provider: journal reviews (publication, issue, text; no counts), one review or several.
        mark = RecordSteps.mark();
        app = RecordSteps.openRecord("extras-dordevia", "welfare", "Understanding Cats: Behaviour and Welfare");
        screen = app.screenText();
        assertTrue(screen, screen.contains("[review_item_title_text_view] Choice\n[review_item_date_text_view] February 2021\n"
                + "[review_item_content_text_view] A readable survey of feline behaviour and welfare research."
                + " Recommended for undergraduates.\n"));
        // Journal reviews carry no vote counts, so no likes view is shown.
        assertFalse(screen, screen.contains("[reviewItem_likes_text_view]"));
        // Only the method and path are matched; the XML body is not part of the log line.
        assertTrue(RecordSteps.callsSince(mark).contains("POST /dordevia/xmlpost"));
        app.back();
        app.back();
        RecordSteps.search(app, "practical guide");
        app.tap("Cats at Home: A Practical Guide");
        screen = app.screenText();
        // The text is matched only by its start.
        assertTrue(screen, screen.contains("[review_item_title_text_view] Library Journal\n"
                + "[review_item_date_text_view] April 1, 2016\n[review_item_content_text_view] A sensible,"));
        // A second journal review shows that several are listed, not just the first.
        assertTrue(screen, screen.contains("[review_item_title_text_view] Booklist\n"
                + "[review_item_date_text_view] March 15, 2016\n"));
    }
}
