package jobs;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppDriver;

/**
 * A record's Related tab fetches the related ISBNs of its ISBN (stand-in RelatedStub: the titles
 * that share a subject, one group per subject), looks them up in the record's own source and lists them: from
 * Discovery the first title found of each group, from the catalog (Sirsi) every title found; a tap opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedTitlesTest {

    @Test
    public void listsTheRelatedTitlesFoundInTheRecordsSourceAndOpensThem() {
        // The mark comes before the record opens, so both the related-ISBN fetch and the lookups
        // are included.
        int mark = RecordSteps.mark();
        AppDriver app = RecordSteps.openRecord("extras", "practical guide", "Cats at Home: A Practical Guide");
        app.tap("Related");
        String screen = app.screenText();
        // "Also about Cats": The Secret Life of Cats; "Also about Pets": Cats for Beginners.
        int first = screen.indexOf("[record_item_title] The Secret Life of Cats");
        int second = screen.indexOf("[record_item_title] Cats for Beginners");
        // The groups keep their order: the first group's title is listed before the second's.
        assertTrue(screen, first >= 0 && second > first);
        List<String> calls = RecordSteps.callsSince(mark);
        assertTrue(calls.toString(), calls.contains(
                "GET /novelist/SimilarTitles?prof=stacks.main&pwd=nl-pass&authType=&ipprof=&isbn=9780000000028"));
        // The lookup joins the related ISBNs with OR; only its fixed start, the first ISBN, is
        // matched.
        boolean lookedUp = false;
        for (String call : calls) {
            lookedUp |= call.startsWith("GET /discovery/edsapi/rest/search?query=IB:9780000000011+OR+");
        }
        assertTrue(calls.toString(), lookedUp);

        app.tap("Cats for Beginners");
        assertTrue(app.screenText().contains("[record_detail_item_title] Cats for Beginners"));

        // A catalog record's related titles are looked up in the catalog ("Also by Hale, Mira").
        app.back();
        app.back();
        app.back();
        app.choose("#provider_spinner", "Catalog");
        app.type("#search_field", "winter garden");
        app.submit("#search_field");
        app.tap("The Winter Garden");
        app.tap("Related");
        screen = app.screenText();
        // In a catalog record, the title and author are adjacent in the row.
        assertTrue(screen, screen.contains("[record_item_title] The Quiet Garden\n[record_item_Authors] Hale, Mira"));
    }
}
