/*
 * Builds one reading-history page from a bundle carrying the total entry count, the page number
 * and a JSON payload of rows. The displayed range is computed from the page number and total
 * rather than from the rows themselves, while the next and previous page numbers come from
 * PageMath.
 */
package app.account4;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.PagedHistory;
import util.JsonUtils;
import util.PageMath;

/**
 * One page (30 entries) of a patron's reading history, with the range it covers and the adjacent page numbers.
 */
public class ReadingHistoryPage extends PagedHistory
{
    private int pageNumber;
    ArrayList<Object> entries = new ArrayList<>();
    private int totalCount = 0;

    private int start = 0;
    private int end = 0;

    public ReadingHistoryPage(Bundle b) throws JSONException {
        // Both values come from the bundle, not the payload, so the range below depends on what
        // the caller put there.
        this.totalCount = b.getInt("totalCount");
        this.pageNumber = b.getInt("pageNumber");
        JSONObject json = JsonUtils.parseObject(b.getString("Payload"));
        JSONArray jArray = json.getJSONArray("PatronReadingHistoryGetRows");
        for (int i = 0; i < jArray.length(); i++)
        {
            ReadingHistoryItem ph = new ReadingHistoryItem(jArray.optJSONObject(i));
            entries.add(ph);
        }

        // start and end are 1-based positions: page 3 gives start 61 and end 90, and with
        // totalCount 75 end is clamped to 75.
        start = ((pageNumber - 1) * 30) + 1;
        end = ((pageNumber -1) * 30) + 30;
        if (totalCount < end) end = totalCount;
    }

    public int getStart() {
        return start;
    }

    public int getNextPage() {
        return PageMath.nextPage(pageNumber, totalCount);
    }

    public int getPreviousPage() {
        return PageMath.previousPage(pageNumber, totalCount);
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in later calls.
     */
    public ArrayList<Object> getEntries() {
        return entries;
    }

    public int getEnd() {
        return end;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
