/*
 * Parses the user-requests answer from a Bundle's "Payload" into HoldRequest objects and pages
 * through them with PageMath, starting from page 1. Error answers and a missing user_request array
 * both leave the list empty with count 0.
 */
package app.library.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseHoldList;
import util.JsonUtils;
import util.PageMath;

public class RequestList extends BaseHoldList {
    /**
     * requests is public, so outside code can change the list, but count is fixed in the
     * constructor and does not follow such changes.
     */
    public ArrayList<Object> requests;

    private int position;
    private int count;

    public RequestList(Bundle response) throws JSONException {
        requests = new ArrayList<>();
        position = 1;
        count = 0;

        JSONObject payload = JsonUtils.parse(response.getString("Payload"));
        if (payload.optBoolean("errorsExist")) {
            // An errorsExist answer must carry at least one entry with errorMessage in
            // errorList.error, or the chained reads throw.
            JSONArray errorList = payload.optJSONObject("errorList").optJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            String errorMessage = error.getString("errorMessage");
            return;
        } else if (!payload.optString("error").isEmpty()) {
            return;
        }

        // The local array shadows the field, so the loop adds to this.requests.
        JSONArray requests = payload.optJSONArray("user_request");
        if (requests == null) {
            return;
        }
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            HoldRequest item = new HoldRequest(request);
            this.requests.add(item);
        }
        this.count = this.requests.size();
    }

    public int getWindowStart() {
        return PageMath.startIndex(position, count) + 1;
    }

    /**
     * Start and end come from PageMath for the current position; the slice is copied into a new
     * list.
     */
    public ArrayList<Object> getPageItems() {
        int start = PageMath.startIndex(position, count);
        int end = PageMath.endIndex(position, count);
        List<Object> items = PageMath.slice(requests, start, end);
        return new ArrayList<>(items);
    }

    public int getWindowEnd() {
        return PageMath.endIndex(position, count) + 1;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Page moves change only position; getPageItems and the window bounds read it on their next
     * call.
     */
    public void moveToPreviousPage() {
        position = PageMath.previousPage(position, count);
    }

    public void moveToNextPage() {
        position = PageMath.nextPage(position, count);
    }
}
