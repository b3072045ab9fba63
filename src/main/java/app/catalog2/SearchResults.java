/*
 * Turns a search response bundle into one page of BookRecord hits together with counts for paging,
 * and later adds summaries to those hits from a title-info response. Both the constructor and
 * updateSummaries parse the JSON string under the bundle's "Payload" key. Both stop early on a
 * faultResponse. Page navigation wraps around at both ends, using a page size of 30.
 */
package app.catalog2;

import android.os.Bundle;

import app.config.SearchResultsSource;
import util.JsonUtils;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends SearchResultsSource {
    private String query;
    private String queryId;
    private ArrayList<Object> hits = new ArrayList<Object>();
    private int totalHits;
    private int firstHitDisplayed;
    private int lastHitDisplayed;
    private int currentPage;

    public SearchResults(Bundle raw, String query) throws JSONException {
        this.query = query;

        String payload = raw.getString("Payload");
        JSONObject data = JsonUtils.parse(payload);

        JSONObject fr = data.optJSONObject("faultResponse");
        if (fr != null) {
            String errorString = fr.optString("string");
            errorString = fr.optString("code");
            // The fields stay at their defaults here: no hits, zero counts and a null queryId, so
            // getResultsSummary reports nothing found.
            return;
        }

        this.queryId = data.optString("queryID");
        this.totalHits = data.optInt("totalHits");
        this.firstHitDisplayed = data.optInt("firstHitDisplayed");
        this.lastHitDisplayed = data.optInt("lastHitDisplayed");
        // pages hold 30 hits each
        this.currentPage = this.firstHitDisplayed / 30 + 1;

        // getJSONArray throws JSONException when the key is absent, and the exception leaves the
        // constructor.
        JSONArray records = data.getJSONArray("HitlistTitleInfo");

        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                BookRecord record = new BookRecord(records.optJSONObject(i));
                hits.add(record);
            }
        }
    }

    @Override
    public ArrayList<Object> getResults() {
        return hits;
    }

    @Override
    public int getTotalCount() {
        return totalHits;
    }

    /**
     * With 65 total hits there are 3 pages; from page 2 this returns 3, and from page 3 it wraps
     * to 1.
     */
    public int getNextPage() {
        int pages = (int) Math.ceil(this.totalHits / 30.0);
        if (this.currentPage == pages) {
            return 1;
        } else {
            return this.currentPage + 1;
        }
    }

    /**
     * From page 1 this wraps to the last page, for example 3 when there are 65 hits.
     */
    public int getPreviousPage() {
        if(this.currentPage == 1) {
            return (int) Math.ceil(this.totalHits / 30.0);
        } else {
            return this.currentPage -1;
        }
    }

    public String getQueryId() {
        return this.queryId;
    }

    /**
     * The empty case is decided by the hits on this page, while the range text also shows the
     * total and the query.
     */
    public String getResultsSummary() {
        if (hits.size() == 0) {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, this.query);
        } else {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_RESULTS_RANGE,
                this.firstHitDisplayed,
                this.lastHitDisplayed,
                this.totalHits,
                this.query);
        }
    }

    /**
     * Gives the total across all pages, as getTotalCount does, not the size of this page.
     */
    public int getResultCount() {
        return this.totalHits;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Each TitleInfo entry is compared with every held hit by titleID, and each match receives its
     * summary through parseSummary. Every hit must be a BookRecord, because of the cast below.
     */
    public void updateSummaries(Bundle extra) throws JSONException {
        String payload = extra.getString("Payload");
        JSONObject data = JsonUtils.parse(payload);

        JSONObject fr = data.optJSONObject("faultResponse");
        if (fr != null) {
            String errorString = fr.optString("string");
            errorString = fr.optString("code");
            return;
        }

        JSONArray records = data.getJSONArray("TitleInfo");

        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject json = records.optJSONObject(i);
                for (int j = 0; j < hits.size(); j++) {
                    BookRecord oldRecord = (BookRecord) hits.get(j);
                    // getString throws JSONException when an entry has no titleID, which ends the
                    // whole update.
                    String titleId = json.getString("titleID");
                    if (oldRecord.getId().equals(titleId)) {
                        oldRecord.parseSummary(json);
                    }
                }
            }
        }
    }
}
