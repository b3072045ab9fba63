/*
 * Parses a search response bundle into result lists and paging state for one section type.
 * parseResponse must run before the getters return anything useful. It fills either the untyped
 * list or the typed list depending on the type, and records offset, page number and total. The
 * paging methods and the localized title then work from those values with a fixed page size of 30.
 */
package app.content;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import app.callback.ArrayParser;
import app.config.SearchResultsSource;
import items.RoomItem.SectionType;
import util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends SearchResultsSource {

    private String message;
    private String query;

    private int total;
    private int offset;
    private int pageCount;

    private ArrayList<Object> typedResults;
    private ArrayList<Object> noneResults;

    private SectionType type;
    private ArrayParser parser;

    public SearchResults(SectionType type, ArrayParser parser) {
        this.typedResults = new ArrayList<>();
        this.noneResults = new ArrayList<>();
        this.type = type;
        this.parser = parser;
    }

    /**
     * Always the list used for SectionType.NONE. For other types it remains the empty list created
     * in the constructor, and the data sits in getTypedResults.
     */
    @Override
    public ArrayList<Object> getResults() {
        return noneResults;
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    public ArrayList<Object> getTypedResults() {
        return typedResults;
    }


    /**
     * Wraps around: with total 75 there are 3 pages, so page 3 leads to 1 and page 2 leads to 3.
     */
    public int getNextPage() {
        int totalPages = (int) Math.ceil(total / 30.0);
        return pageCount == totalPages ? 1 : pageCount + 1;
    }

    /**
     * Page 1 wraps to the last page. With total 75 that is ceil(75 / 30) = 3.
     */
    public int getPreviousPage() {
        return pageCount == 1 ? (int) Math.ceil(total / 30.0) : pageCount - 1;
    }

    public String getResultsTitle() {

        if ((this.type.equals(SectionType.NONE) ? noneResults : typedResults).size() == 0) {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR,
                    query);
        }

        // Clamps the last shown index to the total. With offset 60 and total 75 the title reads
        // results 61 to 75 of 75 rather than 61 to 90.
        int end = ((offset + 30) > total) ? total : (offset + 30);
        return StacksApp.getInstance().getResources()
                .getString(R.string.SEARCH_RESULTS_RANGE, (offset + 1), end, total, query);
    }

    /**
     * The bundle must hold JSON under "Payload". A missing "results" array makes getJSONArray
     * throw JSONException.
     */
    public void parseResponse(Bundle resultBundle, String pageQueryString) throws JSONException {

        this.query = pageQueryString;
        JSONObject data = JsonUtils.parseObject(resultBundle.getString("Payload"));

        // Stop when the response carries a message
        this.message = data.optString("message");
        // A non-empty message returns before offset, results and total are touched, so they keep
        // their previous values.
        if (message != null && !message.isEmpty()) return;
        data.optString("id");
        offset = data.optInt("offset");
        // Converts the offset back to a 1-based page, so offset 60 gives page 3.
        pageCount = offset / 30 + 1;
        JSONArray resultData = data.getJSONArray("results");
        if (this.type.equals(SectionType.NONE)) {
            this.noneResults = parser.parse(resultData);
        } else {
            this.typedResults = parser.parse(resultData);
        }
        // if no totals are returned just use the local
        // results length.
        if (data.optInt("total") != 0) {
            total = data.optInt("total");
        } else {
            if (this.type.equals(SectionType.NONE)) {
                total = noneResults.size();
            } else {
                total = typedResults.size();
            }
        }
    }

}
