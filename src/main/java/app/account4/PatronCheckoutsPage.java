/*
 * Parses a patron's items-out rows from a bundled JSON payload into PatronCheckout objects and
 * serves them one page at a time. The full list and its size are fixed in the constructor; the
 * page number starts at 1 and changes only through nextPage and previousPage, with PageMath
 * turning the page and count into slice bounds.
 */
package app.account4;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseLoanList;
import util.JsonUtils;
import util.PageMath;

public class PatronCheckoutsPage extends BaseLoanList
{
    ArrayList<Object> items = new ArrayList<>();
    private int count = 0;
    private int page = 1;

    public PatronCheckoutsPage(Bundle b) throws JSONException {
        JSONObject json = JsonUtils.parseObject(b.getString("Payload"));
        JSONArray jArray = json.getJSONArray("PatronItemsOutGetRows");

        for (int i = 0; i < jArray.length(); i++)
        {
            PatronCheckout ph = new PatronCheckout(jArray.optJSONObject(i));
            items.add(ph);
        }
        // count is taken once here and is what every paging call uses.
        count = items.size();
    }

    public int getStartIndex() {
        // Adds 1 to PageMath's start index, so this value is one higher than the index
        // getPageItems slices from; getEndIndex does the same for the end.
        return PageMath.startIndex(page, count) + 1;
    }

    public ArrayList<Object> getPageItems() {
        int startIndex = PageMath.startIndex(page, count);
        int endIndex = PageMath.endIndex(page, count);
        // Copies the slice into a new list, so callers can change the result without touching
        // items.
        return new ArrayList<>(PageMath.slice(items, startIndex, endIndex));
    }

    public int getEndIndex() {
        return PageMath.endIndex(page, count) + 1;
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
