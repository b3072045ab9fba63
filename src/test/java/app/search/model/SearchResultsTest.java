package app.search.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.search2.SearchManager;

/**
 * Discovery paging: the service serves at most 250 hits of a search, so the pages the results offer stop there,
 * and next/previous wrap around at the ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    private static SearchResults page(int totalHits, int page) throws Exception {
        SearchManager.loadLimits(new JSONObject());
        JSONObject payload = new JSONObject()
                .put("SearchRequestGet", new JSONObject()
                        .put("QueryString", "query-1=AND%2Ccats&sort=relevance&resultsperpage=30&pagenumber=" + page))
                .put("SearchResult", new JSONObject().put("Statistics", new JSONObject().put("TotalHits", totalHits)));
        Bundle bundle = new Bundle();
        bundle.putString("Payload", payload.toString());
        return new SearchResults(bundle, "cats");
    }

    @Test
    public void pagesStopAt250HitsAndWrapAround() throws Exception {
        // 1000 hits at 30 a page: 250 of them make 9 pages.
        assertEquals(2, page(1000, 1).getNextPage());
        assertEquals(1, page(1000, 9).getNextPage());
        assertEquals(9, page(1000, 1).getPreviousPage());
        assertEquals(8, page(1000, 9).getPreviousPage());
        // Under the cap the hits decide: 40 hits make 2 pages.
        assertEquals(1, page(40, 2).getNextPage());
        assertEquals(2, page(40, 1).getPreviousPage());
    }
}
