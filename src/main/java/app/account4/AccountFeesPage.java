/*
 * Turns the fee rows of a JSON payload into FeeItem objects and serves them one page at a time.
 * The page number starts at 1 and changes only through nextPage and previousPage. PageMath works
 * out the bounds from the page and the row count, which is fixed at construction.
 */
package app.account4;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseFineList;
import util.JsonUtils;
import util.PageMath;

public class AccountFeesPage extends BaseFineList {
    ArrayList<Object> items = new ArrayList<>();
    private int page = 1;
    private int total = 0;

    public AccountFeesPage(Bundle params) throws JSONException {
        // getJSONArray throws JSONException when the payload has no PatronAccountGetRows array.
        JSONObject obj = JsonUtils.parseObject(params.getString("Payload"));
        JSONArray itemsList = obj.getJSONArray("PatronAccountGetRows");
        for (int i = 0; i < itemsList.length(); ++i) {
            JSONObject feeObj = itemsList.optJSONObject(i);
            FeeItem item = new FeeItem(feeObj);

            items.add(item);
        }

        total = items.size();
    }


    public ArrayList<Object> getPageItems() {
        int start = PageMath.startIndex(page, total);
        int end = PageMath.endIndex(page, total);
        return new ArrayList<>(PageMath.slice(items, start, end));
    }

    /**
     * Adds 1 to PageMath's index, turning it into a one-based position for display.
     */
    public int getPageStart() {
        return PageMath.startIndex(page, total) + 1;
    }

    public int getPageEnd() {
        return PageMath.endIndex(page, total) + 1;
    }

    public int getCount() {
        return total;
    }

    public void nextPage() {
        page = PageMath.nextPage(page, total);
    }

    public void previousPage() {
        page = PageMath.previousPage(page, total);
    }
}
