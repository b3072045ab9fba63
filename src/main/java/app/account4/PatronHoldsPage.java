/*
 * Parses a patron's hold requests from a bundled JSON payload into PatronHold objects, stores them
 * in display order, and pages through them the same way as the checkouts list. Ordering happens
 * once in the constructor, so the slices PageMath selects follow that order.
 */
package app.account4;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseHoldList;
import util.JsonUtils;
import util.PageMath;

public class PatronHoldsPage extends BaseHoldList
{
    ArrayList<Object> items = new ArrayList<>();
    private int count = 0;
    private int page = 1;

    public PatronHoldsPage(Bundle b) throws JSONException {
        JSONObject json = JsonUtils.parseObject(b.getString("Payload"));
        JSONArray jArray = json.getJSONArray("PatronHoldRequestsGetRows");
        // holds flagged by sortsLast() are placed after all other holds
        ArrayList<Object> sort = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++)
        {
            PatronHold ph = new PatronHold(jArray.optJSONObject(i));
            if (ph.sortsLast())
            {
                sort.add(ph);
            }
            else
            {
                items.add(ph);
            }
        }
        // Appending the deferred list after the loop keeps each group in payload order: for rows A
        // (sorts last), B, C the list becomes B, C, A.
        items.addAll(sort);
        // count covers both groups and does not change after construction.
        count = items.size();
    }

    public int getStartIndex() {
        // One higher than the index getPageItems starts its slice from, as with getEndIndex below.
        return PageMath.startIndex(page, count) + 1;
    }

    public ArrayList<Object> getPageItems() {
        int startIndex = PageMath.startIndex(page, count);
        int endIndex = PageMath.endIndex(page, count);
        // Returns a fresh copy of the slice, not a view of items.
        return new ArrayList<>(PageMath.slice(items, startIndex, endIndex));
    }

    public int getEndIndex() {
        return PageMath.endIndex(page, count) + 1 ;
    }

    public int getCount() {
        return count;
    }

    public void nextPage() {
        page = PageMath.nextPage(page, count);
    }

    public void previousPage() {
        page = PageMath.previousPage(page, count);
    }
}
