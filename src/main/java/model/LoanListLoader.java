/*
 * Loads a patron's holds from a payload bundle and reports the current page of them to an
 * ItemsHeldCallback. Each entry becomes a HoldRequest, queued by item record if it has one,
 * otherwise by bib record. When any item ids exist, an ItemsRequest runs first, and its answer in
 * onResponse fills bib records and queues them for a BibsRequest; otherwise the bib lookup starts
 * at once. The bib answer sets titles. Paging is done locally over the parsed list, and every
 * report sends only the slice for the current page.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ItemsHeldCallback;
import library.holds.BaseHoldList;
import request2.BibsRequest;
import request2.ItemsRequest;
import request2.LibraryRequest;
import request2.LibraryRequest.RequestType;
import ui.ViewConfig;
import util.JsonUtils;
import util.PageMath;

public class LoanListLoader extends BaseHoldList implements ViewConfig {
    ArrayList<Object> entries;
    private ItemsHeldCallback listener;
    private ArrayList<String> itemIds;
    private ArrayList<String> bibIds;
    private int page;
    private int total;

    public LoanListLoader(Bundle bundle, ItemsHeldCallback listener) throws JSONException {
        this.entries = new ArrayList<>();
        this.itemIds = new ArrayList<>();
        this.bibIds = new ArrayList<>();
        this.page = 1;
        this.total = 0;
        this.listener = listener;
        JSONObject json = JsonUtils.parseObject(bundle.getString("Payload"));
        // A missing "entries" array throws JSONException, which the constructor passes on to its
        // caller.
        JSONArray entryArray = json.getJSONArray("entries");

        for(int i = 0; i < entryArray.length(); ++i) {
            JSONObject entry = entryArray.getJSONObject(i);
            HoldRequest hold = new HoldRequest(entry);
            // The item record takes priority, so a hold with both is queued only for the item
            // lookup. A hold with neither is kept but never looked up.
            if (hold.getItemRecord() != null) {
                this.itemIds.add(hold.getItemRecord());
            } else if (hold.getBibRecord() != null) {
                this.bibIds.add(hold.getBibRecord());
            }

            this.entries.add(hold);
        }

        // The total is the number of parsed holds, so paging covers only this list.
        this.total = this.entries.size();
        // With item ids, the item lookup runs and then the bib lookup. Without them, the bib
        // lookup runs, or the listener is called at once when bibIds is empty.
        if (this.itemIds.size() > 0) {
            this.fetchItemDetails();
        } else {
            this.fetchBibDetails(this.bibIds);
        }

        json.optString("code");
        json.optString("name");
    }

    private void fetchBibDetails(ArrayList<String> bibIds) {
        if (bibIds.size() > 0) {
            (new BibsRequest(this, bibIds)).fetch();
        } else {
            // Unlike HoldListLoader, this reports only the current page's holds, starting on page
            // 1.
            this.listener.onItemsHeld(this.getPageEntries(), this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    private void fetchItemDetails() {
        if (this.itemIds.size() > 0) {
            (new ItemsRequest(this, this.itemIds)).fetch();
        } else {
            this.listener.onItemsHeld(this.getPageEntries(), this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    @Override
    public void onResponse(LibraryRequest request, Bundle data) {
        // First stage: item records give each hold its bib record.
        if (request.getRequestType().equals(RequestType.GET_ITEMS)) {
            try {
                HoldingListResult holdingListResult = new HoldingListResult(data);
                if (holdingListResult.getHoldings().size() > 0) {
                    Iterator holdings = holdingListResult.getHoldings().iterator();

                    while(holdings.hasNext()) {
                        Holding holding = (Holding)holdings.next();

                        for(int i = 0; i < this.entries.size(); ++i) {
                            HoldRequest hold = (HoldRequest)this.entries.get(i);
                            // Each match also queues the bib id, so bibIds may hold ids from the
                            // constructor as well as ids found here.
                            if (holding.getRecordId().equals(hold.getItemRecord())) {
                                this.bibIds.add(holding.getBibId());
                                hold.setBibRecord(holding.getBibId());
                            }
                        }
                    }

                }

                // An empty item result still continues to the bib lookup or the callback.
                this.fetchBibDetails(this.bibIds);
                // Returning here skips the error callback at the end of the method.
                return;
            } catch (Exception e) {
                // reported as an error below
            }
        } else if (request.getRequestType().equals(RequestType.GET_BIBS)) {
            try {
                ItemListResult itemListResult = new ItemListResult(data);
                // An empty bib result reports the holds that were already parsed.
                if (itemListResult.getItems().size() <= 0) {
                    this.listener.onItemsHeld(this.getPageEntries(), this.getPageStart(), this.getPageEnd(), this.getTotal());
                    return;
                }

                Iterator records = itemListResult.getItems().iterator();

                while(records.hasNext()) {
                    BibRecord record = (BibRecord)records.next();

                    for(int i = 0; i < this.entries.size(); ++i) {
                        HoldRequest hold = (HoldRequest)this.entries.get(i);
                        // A hold with no bib record is skipped.
                        if (hold.getBibRecord() != null && hold.getBibRecord().equals(record.getId())) {
                            // Only the title is copied; every hold sharing the record's id
                            // receives it.
                            hold.setTitle(record.getTitle());
                        }
                    }
                }

                this.listener.onItemsHeld(this.getPageEntries(), this.getPageStart(), this.getPageEnd(), this.getTotal());
                return;
            } catch (Exception e) {
                // reported as an error below
            }
        } else {
            // Responses of any other request type are ignored, and the listener is not called.
            return;
        }

        // This is reached only when either stage threw.
        this.listener.onItemsHeldError("Unable to get the list of items.");
    }

    public int getPageStart() {
        // PageMath's 0-based index plus one gives the position to display.
        return PageMath.startIndex(this.page, this.total) + 1;
    }

    public ArrayList<Object> getPageEntries() {
        int start = PageMath.startIndex(this.page, this.total);
        int finish = PageMath.endIndex(this.page, this.total);
        List<Object> pageList = PageMath.slice(this.entries, start, finish);
        // Returns a new list holding the current page's holds; the hold objects themselves are
        // shared with entries.
        return new ArrayList(pageList);
    }

    public int getPageEnd() {
        return PageMath.endIndex(this.page, this.total) + 1;
    }

    public int getTotal() {
        return this.total;
    }

    public void nextPage() {
        // Only the page changes; no request or callback follows, so the caller must read
        // getPageEntries and the range again.
        this.page = PageMath.nextPage(this.page, this.total);
    }

    public void previousPage() {
        this.page = PageMath.previousPage(this.page, this.total);
    }
}
