/*
 * Builds one page of catalog search results from a bundled JSON payload, turning each row into a
 * BibRecord. The current page number is not passed in; it is derived from the first record's
 * Position, and the total record count drives the next and previous page numbers and the summary
 * text. The query string is kept only for the summary message.
 */
package app.account4;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.SearchResultsSource;
import util.JsonUtils;

/**
 * One page (30 records) of catalog search results, with the numbers of the adjacent pages; paging wraps around.
 */
public class SearchResultsPage extends SearchResultsSource
{
    private String query;
    private int currentPage;
    private int totalRecords;

    private ArrayList<Object> results = new ArrayList<>();

    public SearchResultsPage(Bundle b, String query) {
        this.query = query;

        JSONObject json = JsonUtils.parseObject(b.getString("Payload"));
        totalRecords = json.optInt("TotalRecordsFound");
        JSONArray jsonRows = json.optJSONArray("BibSearchRows");

        for (int i = 0; i < jsonRows.length(); i++)
        {
            BibRecord br = new BibRecord(jsonRows.optJSONObject(i));
            results.add(br);
        }

        // With no rows currentPage keeps its default 0. Otherwise a first position of 31 gives
        // ceil(31 / 30) = 2, and any position from 1 to 30 gives page 1.
        if (results.size() > 0) {
            double term1 = ((BibRecord) results.get(0)).getPosition();
            double term2 = 30;
            currentPage = (int) Math.ceil(term1 / term2);
        }
    }

    @Override
    public ArrayList<Object> getResults()
    {
       return results;
    }

    @Override
    public int getTotalCount() {
        return totalRecords;
    }

    public int nextPage() {
        double term1 = totalRecords;
        double term2 = 30;
        // With 95 total records the last page is ceil(95 / 30) = 4, so being on page 4 returns 1.
        int lastPage = (int) Math.ceil(term1 / term2);
        if (currentPage == lastPage) return 1;
        else return currentPage + 1;
    }

    public int previousPage() {
        double term1 = totalRecords;
        double term2 = 30;
        int lastPage = (int) Math.ceil(term1 / term2);
        // On page 1 this returns the last page, for example 4 when there are 95 records.
        if (currentPage == 1) return lastPage;
        else return currentPage - 1;
    }

    public String getResultsSummary()
    {
        // No rows means the not-found message, filled in with the query.
        if (results.size() == 0)
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, query);

        // The range comes from the first and last records' positions, not from currentPage.
        BibRecord br = (BibRecord) results.get(0);
        int start = br.getPosition();
        br = (BibRecord) results.get(results.size()-1);
        int end = br.getPosition();

        return StacksApp.getInstance().getResources().getString(R.string.SEARCH_RESULTS_RANGE, start, end, totalRecords, query);
    }
}
