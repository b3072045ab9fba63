/*
 * Parses the loans answer from a Bundle's "Payload" into Loan objects and serves them a page at a
 * time through PageMath, starting from page 1. On an error answer the constructor returns early,
 * so the list stays empty and count stays 0.
 */
package app.library.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseLoanList;
import util.JsonUtils;
import util.PageMath;

public class LoanList extends BaseLoanList {
    private ArrayList<Object> loans;
    private int position;
    private int count;

    public LoanList(Bundle response) throws JSONException {
        loans = new ArrayList<>();
        position = 1;
        count = 0;

        JSONObject payload = JsonUtils.parse(response.getString("Payload"));
        // An errorsExist answer must carry errorList.error with at least one entry that has
        // errorMessage, or the chained reads throw.
        if (payload.optBoolean("errorsExist")) {
            JSONArray errorList = payload.optJSONObject("errorList").optJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            String errorMessage = error.getString("errorMessage");
            return;
        }

        if (!payload.optString("error").isEmpty()) {
            return;
        }

        // A missing item_loan array throws JSONException, while RequestList treats a missing array
        // as empty.
        JSONArray loans = payload.getJSONArray("item_loan");

        for (int i = 0; i < loans.length(); i++) {
            JSONObject loan = loans.getJSONObject(i);
            Loan item = new Loan(loan);
            this.loans.add(item);
        }
        count = this.loans.size();
    }

    public int getWindowStart() {
        return PageMath.startIndex(position, count) + 1;
    }

    /**
     * Returns a fresh copy of the current page's slice; calling moveToNextPage or
     * moveToPreviousPage first shifts it as PageMath decides.
     */
    public ArrayList<Object> getPageItems() {
        int start = PageMath.startIndex(position, count);
        int end = PageMath.endIndex(position, count);
        List<Object> items = PageMath.slice(loans, start, end);
        return new ArrayList<>(items);
    }

    /**
     * Like getWindowStart, turns PageMath's zero-based index into a one-based number.
     */
    public int getWindowEnd() {
        return PageMath.endIndex(position, count) + 1;
    }

    public int getCount() {
        return this.count;
    }

    public void moveToPreviousPage() {
        position = PageMath.previousPage(position, count);
    }

    public void moveToNextPage() {
        position = PageMath.nextPage(position, count);
    }
}
