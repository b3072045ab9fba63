package app.catalog3;

import android.os.Bundle;

import app.config.SearchResultsSource;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;

/**
 * Reads one page of an OpenSearch feed of book records, 30 per page, along with the range and page
 * numbers used to move between pages.
 */
public class SearchResults extends SearchResultsSource {
    private int currentPage;
    private int endIndex;
    private int startIndex;
    private int totalResults;

    private String query;

    private ArrayList<Object> results = new ArrayList<>();

    /**
     * Reads the search feed stored in the bundle's payload.
     */
    public SearchResults(Bundle intentInfo, String query) {
        JsonDocument data;
        JsonDocument.JsonDocumentReader reader;
        JSONArray entries;

        this.query = query;

        String payload = intentInfo.getString("Payload");
        if (payload == null) {
            return;
        }

        reader = new JsonDocument.JsonDocumentReader(payload);
        data = reader.read();
        if (data == null) {
            return;
        }

        JSONObject json = data.getRoot();
        if (json == null) {
            return;
        }

        json = json.optJSONObject("feed");
        if (json != null) {
            totalResults = json.optInt("opensearch:totalResults");
            startIndex = json.optInt("opensearch:startIndex");

            // endIndex is the index of the last result on this page. With 100 results starting at
            // 91, it is 91 + 9 = 100.
            int remainder = (totalResults - startIndex) % 30;
            if (totalResults - startIndex < 30) {
                endIndex = startIndex + remainder;
            } else {
                endIndex = startIndex + 29;
            }
            // With a 1-based startIndex, 31 gives ceil(31/30) = 2. A startIndex of 0 gives page 0.
            currentPage = (int) Math.ceil((double) startIndex / 30.0);

            // A feed with one result has its entry as an object, one without results none.
            entries = json.optJSONArray("entry");
            if (entries == null) {
                entries = new JSONArray();
                if (json.optJSONObject("entry") != null) {
                    entries.put(json.optJSONObject("entry"));
                }
            }

            for (int i = 0; i < entries.length(); i++) {
                results.add(new BookRecord(entries.optJSONObject(i)));
            }
        }
    }

    /**
     * This method returns a collection of search results to the user. Each individual result
     * is a BaseRecord object that is used for interacting with the underlying item associated
     * with the result. The array list used is generic, to allow for interface specific data
     * to be included for subclasses.
     * @return ArrayList containing the results of the search.
     */
    @Override
    public ArrayList<Object> getResults() {
        return(results);
    }

    /**
     * This method returns the total number of results that were found.
     * @return Total number of results
     */
    @Override
    public int getTotalCount() {
        return(totalResults);
    }

    /**
     * This returns the next page number to load. The count is capped at 1000 results; from the
     * last page it wraps around to the first one.
     * @return Page number of the next search page
     */
    public int getNextPage() {
        // Paging is limited to the first 1000 results, which is ceil(1000/30) = 34 pages.
        int cappedTotal = (totalResults > 1000) ? 1000 : totalResults;
        int last = (int) Math.ceil((double) cappedTotal / 30.0);
        if (currentPage == last) {
            return (1);
        } else {
            return (currentPage + 1);
        }
    }

    /**
     * This returns the previous page number to load. The count is capped at 1000 results; from
     * the first page it wraps around to the last one.
     * @return Page number of the previous search page
     */
    public int getPrevPage() {
        int cappedTotal = (totalResults > 1000) ? 1000 : totalResults;
        if (currentPage == 1) {
            return ((int) Math.ceil((double) cappedTotal / 30.0));
        } else {
            return (currentPage - 1);
        }
    }

    /**
     * This is used to provide a summary on the search results, built from the range of results
     * shown, the total number of results and the query.
     * @return String containing a nice summary of the results
     */
    public String getSummaryText() {
        // Chooses the message by whether entries were parsed, not by totalResults.
        if (results.size() == 0) {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, query);
        } else {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_RESULTS_RANGE, startIndex, endIndex, totalResults, query);
        }
    }
}
