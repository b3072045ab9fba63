/*
 * Loads one page of a patron's reading history from a payload bundle and then fills in each
 * entry's details from a bib lookup. The constructor turns each JSON entry into a LoanItem,
 * collects the bib ids, and works out 1-based display positions and the page number from the
 * payload's start offset and total. It then either starts a BibsRequest, whose answer comes back
 * through onResponse, or, with no bib ids, reports straight away. onResponse copies title, author
 * and format from each returned BibRecord onto the matching entries, then hands the whole list and
 * range to the ReadingHistoryCallback.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ReadingHistoryCallback;
import library.holds.PagedHistory;
import request2.BibsRequest;
import request2.LibraryRequest;
import request2.LibraryRequest.RequestType;
import ui.ViewConfig;
import util.JsonUtils;
import util.PageMath;

public class BibPageLoader extends PagedHistory implements ViewConfig {
    ArrayList<Object> entries;
    private ReadingHistoryCallback listener;
    private ArrayList<String> bibIds;
    private int page;
    private int startIndex;
    private int endIndex;
    private int total;

    public BibPageLoader(Bundle bundle, ReadingHistoryCallback listener) throws JSONException {
        this.entries = new ArrayList<>();
        this.bibIds = new ArrayList<>();
        this.page = 1;
        this.startIndex = 0;
        this.endIndex = 0;
        this.total = 0;
        JSONObject json = JsonUtils.parseObject(bundle.getString("Payload"));
        this.listener = listener;
        // Pages hold 30 entries and the payload start is 0-based. For example, start 30 with total
        // 45 gives startIndex 31, endIndex 60 (capped to 45 below) and page 2.
        this.startIndex = json.optInt("start") + 1;
        this.endIndex = json.optInt("start") + 30;
        this.page = json.optInt("start") / 30 + 1;
        this.total = json.optInt("total");
        if (this.total < this.endIndex) {
            this.endIndex = this.total;
        }
        // getJSONArray throws JSONException when "entries" is missing, and the constructor passes
        // it on to its caller.
        JSONArray entryArray = json.getJSONArray("entries");

        for(int i = 0; i < entryArray.length(); ++i) {
            JSONObject entry = entryArray.getJSONObject(i);
            LoanItem checkout = new LoanItem(entry);
            this.entries.add(checkout);
            this.bibIds.add(checkout.getBibId());
        }

        // loadBibs can call the listener before the constructor returns when there are no bib ids,
        // so the listener and index fields must already be set here.
        this.loadBibs();
        json.optString("code");
        json.optString("name");
    }

    private void loadBibs() {
        if (this.bibIds.size() > 0) {
            (new BibsRequest(this, this.bibIds)).fetch();
        } else {
            this.listener.onReadingHistory(this.getEntries(), this.getFirstIndex(), this.getLastIndex(), this.getTotal());
        }

    }

    @Override
    public void onResponse(LibraryRequest request, Bundle data) {
        // Responses of any other request type are ignored, and the listener is not called.
        if (request.getRequestType().equals(RequestType.GET_BIBS)) {
            try {
                ItemListResult itemListResult = new ItemListResult(data);
                // An empty result delivers the entries without bib details.
                if (itemListResult.getItems().size() <= 0) {
                    this.listener.onReadingHistory(this.getEntries(), this.getFirstIndex(), this.getLastIndex(), this.getTotal());
                    return;
                }

                Iterator records = itemListResult.getItems().iterator();

                while(records.hasNext()) {
                    BibRecord record = (BibRecord)records.next();

                    // Every entry sharing the record's bib id is updated. Entries with no matching
                    // record keep a null title, author and item type.
                    for(int i = 0; i < this.entries.size(); ++i) {
                        LoanItem checkout = (LoanItem)this.entries.get(i);
                        if (checkout.getBibId().equals(record.getId())) {
                            checkout.setTitle(record.getTitle());
                            checkout.setAuthor(record.getAuthor());
                            checkout.setItemType(record.getExtraInfo());
                        }
                    }
                }

                this.listener.onReadingHistory(this.getEntries(), this.getFirstIndex(), this.getLastIndex(), this.getTotal());
            } catch (Exception e) {
                // Any exception while parsing or matching is reported as this one error, and no
                // partial list is delivered.
                this.listener.onReadingHistoryError("Unable to get the list of items.");
            }
        }

    }

    /**
     * The value is 1-based, one more than the payload's start offset.
     */
    public int getFirstIndex() {
        return this.startIndex;
    }

    public int getNextPage() {
        return PageMath.nextPage(this.page, this.total);
    }

    public int getPreviousPage() {
        return PageMath.previousPage(this.page, this.total);
    }

    public ArrayList<Object> getEntries() {
        return this.entries;
    }

    public int getLastIndex() {
        // The value is 1-based and capped at the total, so on a short last page it can be less
        // than startIndex + 29.
        return this.endIndex;
    }

    public int getTotal() {
        return this.total;
    }
}
