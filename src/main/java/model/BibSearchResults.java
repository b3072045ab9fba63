/*
 * Builds one page of search results from a payload bundle, turning each entry into a BibRecord. It
 * converts the payload's 0-based start and item count into a 1-based range for a localized
 * summary, and derives the current page from the start. Next and previous page numbers wrap around
 * between the first and last page of 30.
 */
package model;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.SearchResultsSource;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;
import util.JsonUtils;

/**
 * Search results for one page of 30.
 */
public class BibSearchResults extends SearchResultsSource {
    private String query;
    private ArrayList<Object> results;
    private int currentPage;
    private int total;
    private int start;
    private int count;

    public BibSearchResults(Bundle bundle, String searchQuery) throws JSONException {
        this.currentPage = 1;
        this.results = new ArrayList<>();
        this.query = searchQuery;
        JSONObject json = JsonUtils.parseObject(bundle.getString("Payload"));
        this.total = json.optInt("total", 0);
        // Defaults of -1 and 1 mean a missing start gives 1 and a missing count gives 0. With
        // start 30 and count 30, start becomes 31 and count 29, so start + count is 60, the last
        // position shown.
        this.start = json.optInt("start", -1) + 1;
        this.count = json.optInt("count", 1) - 1;
        JSONArray entryArray = json.getJSONArray("entries");

        for(int i = 0; i < entryArray.length(); ++i) {
            JSONObject entry = entryArray.getJSONObject(i);
            this.results.add(new BibRecord(entry));
        }

        if (this.results.size() > 0) {
            // With no results, the page stays 1. Otherwise start 31 gives 31 / 30 + 1 = 2.
            this.currentPage = this.start / 30 + 1;
        }

        json.optString("code");
        json.optString("name");
    }

    @Override
    public ArrayList<Object> getResults() {
        return this.results;
    }

    @Override
    public int getTotalCount() {
        return this.total;
    }

    public int getNextPage() {
        // Paging wraps: the last page moves to page 1. With a total of 0, lastPage is 0 and the
        // result is currentPage + 1.
        int lastPage = (int)Math.ceil(this.total / (double)30.0F);
        return this.currentPage == lastPage ? 1 : this.currentPage + 1;
    }

    public int getPreviousPage() {
        // From page 1 this wraps to the last page. For example, a total of 75 gives ceil(2.5) = 3.
        return this.currentPage == 1 ? (int)Math.ceil(this.total / (double)30.0F) : this.currentPage - 1;
    }

    public String getResultsSummary() {
        if (this.results.size() == 0) {
            // With no results, the summary names only the query.
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, new Object[]{this.query});
        } else {
            Resources res = StacksApp.getInstance().getResources();
            int rangeStart = this.start;
            int rangeEnd = this.start + this.count;
            int totalCount = this.total;
            String searchQuery = this.query;
            return res.getString(R.string.SEARCH_RESULTS_RANGE, new Object[]{rangeStart, rangeEnd, totalCount, searchQuery});
        }
    }
}
