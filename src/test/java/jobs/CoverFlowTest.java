package jobs;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.init.ResourceFlowConfig;
import host.AppDriver;

/**
 * The search screen's cover flow (variant extras-flow, its resourceFlow titles): the configured
 * titles are looked up by ISBN in the Discovery source, the ones found show their covers in the configured order
 * (a title the library lacks is left out, one without a cover shows the placeholder), and a tap opens the record.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {

    /**
     * The app loads its flow once for its process (ResourceFlowConfig's lists are static and only grow); the tests
     * run many app starts in one process, so this test puts the flow back to a new process's state before and
     * after it.
     */
    @Before
    @After
    public void newProcessFlow() throws Exception {
        // The names must match ResourceFlowConfig's static list fields; each list is cleared in
        // place.
        for (String name : new String[] {"flowItems", "flowRecords", "flowIsbns"}) {
            Field field = ResourceFlowConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // Also resets the started flag, so the next app start loads the flow again.
        ResourceFlowConfig.flowStarted = false;
    }

    @Test
    public void showsTheConfiguredTitlesCoversAndOpensOne() {
        // Marks the server log so that only this start's calls are searched below.
        int mark = RecordSteps.mark();
        AppDriver app = AppDriver.start("extras-flow");
        app.drawer("Search");
        String screen = app.screenText();
        // Five ISBNs are configured but four covers show: the title the library lacks is left out,
        // and the rest keep the configured order.
        assertTrue(screen, screen.contains("<image 80x120 \"Cats at Home: A Practical Guide\">\n"
                + "<image 80x120 \"Understanding Cats: Behaviour and Welfare\">\n"
                + "<image 60x90 \"Drawing Cats\">\n"
                + "<image 80x120 \"Parrots as Companions\">\n"));
        boolean lookedUp = false;
        for (String call : RecordSteps.callsSince(mark)) {
            // All configured ISBNs go in one OR query on IB; the trailing "&" makes the match end
            // with the last ISBN.
            lookedUp |= call.startsWith("GET /discovery/edsapi/rest/search?query=IB:9780000000028+OR+9780000000042+OR+"
                    + "9780000009990+OR+9780000000110+OR+9780000000233&");
        }
        assertTrue(RecordSteps.callsSince(mark).toString(), lookedUp);

        app.tap("Parrots as Companions");
        assertTrue(app.screenText().contains("[record_detail_item_title] Parrots as Companions"));
    }

    /**
     * With the catalog search alone (variant sierra-flow) the flow's ISBNs are looked up in the Sierra
     * catalog (bibs/query); the titles it has show, in the catalog's order, and a tap opens one.
     */
    @Test
    public void looksTheTitlesUpInTheSierraCatalog() {
        int mark = RecordSteps.mark();
        AppDriver app = AppDriver.start("sierra-flow");
        app.drawer("Search");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("<image 60x90 \"The Northern Lantern\">\n"
                + "<image 60x90 \"The Winter Lantern\">\n"
                + "<image 60x90 \"Keepers of the Light\">\n"));
        List<String> calls = RecordSteps.callsSince(mark);
        // The catalog lookup asks for one first page of up to 50 bibs.
        assertTrue(calls.toString(), calls.contains("POST /sierra/iii/sierra-api/v6/bibs/query?limit=50&offset=0"));

        app.tap("Keepers of the Light");
        assertTrue(app.screenText().contains("[record_detail_item_title] Keepers of the Light"));
    }
}
