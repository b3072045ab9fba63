package app.catalog3;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.BaseLoanList;
import util.PageMath;
import json.JsonDocument;

/**
 * Parses an NCIP LookupUserResponse payload into the loan count, the index range for the requested
 * page and the loaned items. Any missing level of the response leaves the remaining fields at
 * their defaults.
 */
public class LoanStatus extends BaseLoanList{
    private int firstIndex = 0;
    private int lastIndex = 0;
    private int loanedCount = 0;
    private int pageNumber;

    private ArrayList<Object> loanedItems = new ArrayList<>();

    public LoanStatus(Bundle intentInfo) {
        JsonDocument data;
        JsonDocument.JsonDocumentReader reader;
        String payload = intentInfo.getString("Payload");

        // Read before the payload check, so the page number is kept even when there is no payload.
        pageNumber = intentInfo.getInt("pageNumber");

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

        // Each step goes one level deeper into NCIPMessage, then LookupUserResponse; a missing
        // level stops parsing with zero counts and no items.
        json = json.optJSONObject("NCIPMessage");
        if (json == null) {
            return;
        }

        json = json.optJSONObject("LookupUserResponse");
        if (json == null) {
            return;
        }

        // Get the loaned item count
        JSONObject loanedItemsCount = json.optJSONObject("LoanedItemsCount");
        // LoanedItemsCount may come as a single object or as an array of objects, so both shapes
        // are handled.
        if (loanedItemsCount != null) {
            JSONObject circulationStatus = loanedItemsCount.optJSONObject("CirculationStatus");
            if (circulationStatus != null) {
                // Only the "On Loan" status sets the count and range; other statuses are ignored.
                if (circulationStatus.optString("content").equals("On Loan")) {
                    loanedCount = loanedItemsCount.optInt("LoanedItemCountValue");
                    // Calculate the first and the last index from the given page number and the
                    // loaned count
                    firstIndex = (pageNumber - 1) * 30 + 1;
                    // Pages hold 30 items. For example, page 2 gives indexes 31 to 60, and with 45
                    // loans lastIndex is cut down to 45.
                    lastIndex = (pageNumber - 1) * 30 + 30;
                    // The count may be lower than firstIndex, for example when the page is past
                    // the end. In that case lastIndex ends up below firstIndex.
                    if (loanedCount < lastIndex) {
                        lastIndex = loanedCount;
                    }
                }
            }
        }
        else {
            JSONArray loanedItemsCountArray = json.optJSONArray("LoanedItemsCount");
            if (loanedItemsCountArray != null) {
                for (int i = 0; i < loanedItemsCountArray.length(); i++) {
                    loanedItemsCount = loanedItemsCountArray.optJSONObject(i);
                    JSONObject circulationStatus = loanedItemsCount.optJSONObject("CirculationStatus");
                    if (circulationStatus != null) {
                        // If several entries are "On Loan", the last one in the array sets the
                        // count and range.
                        if (circulationStatus.optString("content").equals("On Loan")) {
                            loanedCount = loanedItemsCount.optInt("LoanedItemCountValue");
                            // Calculate the first and the last index from the given page number and the
                            // loaned count
                            firstIndex = (pageNumber - 1) * 30 + 1;
                            lastIndex = (pageNumber - 1) * 30 + 30;
                            if (loanedCount < lastIndex) {
                                lastIndex = loanedCount;
                            }
                        }
                    }
                }
            }
        }

        // We're going to read the loaned items as an array, but if there's only one item found, we need
        // to insert that into the array ourselves. The default is to try the array way first since this
        // is the more common case.
        JSONArray loanedItemArray = json.optJSONArray("LoanedItem");
        if (loanedItemArray == null) {
            JSONObject item = json.optJSONObject("LoanedItem");
            if (item == null) {
                return;
            }
            loanedItems.add(new LoanedItem(item));
        }
        else {
            for (int i = 0; i < loanedItemArray.length(); i++) {
                JSONObject item = loanedItemArray.optJSONObject(i);
                loanedItems.add(new LoanedItem(item));
            }
        }
    }

    /**
     * This gives us the item index for the first loaned item on the page.
     * @return First item index for the page we're viewing
     */
    public int getFirstIndex() {
        return(firstIndex);
    }

    /**
     * Returns the live list, not a copy, so changes by callers are seen here.
     */
    public ArrayList<Object> getLoanedItems() {
        return(loanedItems);
    }

    /**
     * This returns the previous page number to load, computed from the current page and the
     * loaned count.
     * @return Page number of the previous page
     */
    public int getPrevPage() {
        // The loaned count is passed along so the page helper can work out the page bounds.
        return (PageMath.previousPage(pageNumber, loanedCount));
    }

    /**
     * This returns the next page number to load, computed from the current page and the
     * loaned count.
     * @return Page number of the next page
     */
    public int getNextPage() {
        return (PageMath.nextPage(pageNumber, loanedCount));
    }

    /**
     * This gives us the item index for the last loaned item on the page.
     * @return Last item index for the page we're viewing
     */
    public int getLastIndex() {
        return (lastIndex);
    }

    /**
     *
     * @return Loaned count
     */
    public int getLoanedCount() {
        return(loanedCount);
    }
}
