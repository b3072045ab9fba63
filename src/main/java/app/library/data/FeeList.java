/*
 * Parses the fee-list answer from a Bundle's "Payload" into FeeItem objects and pages through them
 * with PageMath. The constructor either sets failed and errorMessage or fills fees and count.
 * position starts at page 1, and the move methods change it, which shifts what getPageItems and
 * the window bounds return on their next call.
 */
package app.library.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseFineList;
import util.JsonUtils;
import util.PageMath;

public class FeeList extends BaseFineList {
    private ArrayList<Object> fees;

    private boolean failed;
    private String errorMessage;

    private int position;
    private int count;


    public FeeList(Bundle response) throws JSONException {
        fees = new ArrayList<>();
        failed = false;
        position = 1;
        count = 0;

        JSONObject payload = JsonUtils.parse(response.getString("Payload"));
        // The same "errorsExist" flag the other responses test.
        if (payload.optBoolean("errorsExist", false)) {
            failed = true;

            // errorsExist requires errorList.error with at least one entry, or getJSONObject and
            // getJSONArray throw JSONException.
            JSONArray errorList = payload.getJSONObject("errorList").getJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            errorMessage = error.optString("errorMessage", "");
            return;
        }

        if (!payload.optString("error").isEmpty()) {
            failed = true;
            return;
        }

        // getJSONArray requires a "fee" array; without one, the constructor throws JSONException.
        JSONArray fees = payload.getJSONArray("fee");

        for (int i = 0; i < fees.length(); i++) {
            JSONObject data = fees.getJSONObject(i);
            FeeItem item = new FeeItem(data);
            this.fees.add(item);
        }
        // count is set only after a full parse, so failed answers report 0.
        count = this.fees.size();
    }

    /**
     * Slices fees between PageMath's bounds for the current page and copies the slice into a new
     * list, so changes to the result leave fees as is.
     */
    public ArrayList<Object> getPageItems() {
        int start = PageMath.startIndex(position, count);
        int end = PageMath.endIndex(position, count);
        List<Object> items = PageMath.slice(fees, start, end);
        return new ArrayList<>(items);
    }

    /**
     * PageMath indexes are zero-based; adding 1 gives one-based numbers for display.
     */
    public int getWindowStart() {
        return PageMath.startIndex(position, count) + 1;
    }

    public int getWindowEnd() {
        return PageMath.endIndex(position, count) + 1;
    }

    public int getCount() {
        return this.count;
    }

    public boolean getFailed() {
        return failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void moveToPreviousPage() {
        position = PageMath.previousPage(position, count);
    }
    public void moveToNextPage() {
        position = PageMath.nextPage(position, count);
    }
}
