/*
 * Loads a patron's checked-out items from a payload bundle in two lookup stages before reporting
 * to an ItemsOutCallback. The constructor turns each entry into a Checkout and collects the item
 * ids. It then starts an ItemsRequest, whose answer in onResponse maps each item to its bib id and
 * starts a BibsRequest. The bib answer sets titles, and the listener receives the full entry list.
 * Paging is done locally over that list, using the page field and PageMath; nextPage and
 * previousPage move the page but trigger no new request or callback.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ItemsOutCallback;
import library.holds.BaseLoanList;
import request2.BibsRequest;
import request2.ItemsRequest;
import request2.LibraryRequest;
import request2.LibraryRequest.RequestType;
import ui.ViewConfig;
import util.JsonUtils;
import util.PageMath;

public class HoldListLoader extends BaseLoanList implements ViewConfig {
    private ArrayList<Object> entries;
    private ItemsOutCallback listener;
    private ArrayList<String> itemIds;
    private int page;
    private int total;

    public HoldListLoader(Bundle bundle, ItemsOutCallback listener) throws JSONException {
        this.entries = new ArrayList<>();
        this.itemIds = new ArrayList<>();
        this.page = 1;
        this.total = 0;
        // The listener must be set before fetchItemDetails below, which can call it before the
        // constructor returns.
        this.listener = listener;
        JSONObject json = JsonUtils.parseObject(bundle.getString("Payload"));
        JSONArray entryArray = json.getJSONArray("entries");
        if (entryArray != null) {
            for(int i = 0; i < entryArray.length(); ++i) {
                JSONObject entry = entryArray.getJSONObject(i);
                Checkout checkout = new Checkout(entry);
                this.itemIds.add(checkout.getItemId());
                this.entries.add(checkout);
            }
        }

        // The total is the number of parsed entries, so all paging happens over this local list.
        this.total = this.entries.size();
        this.fetchItemDetails();
        json.optString("code");
        json.optString("name");
    }

    private void fetchBibDetails(ArrayList<String> bibIds) {
        if (bibIds.size() > 0) {
            (new BibsRequest(this, bibIds)).fetch();
        } else {
            // Reports all entries, not just the current page, with the current page's 1-based
            // range.
            this.listener.onItemsOut(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    private void fetchItemDetails() {
        if (this.itemIds.size() > 0) {
            (new ItemsRequest(this, this.itemIds)).fetch();
        } else {
            this.listener.onItemsOut(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    @Override
    public void onResponse(LibraryRequest request, Bundle data) {
        // First stage: item records give each checkout its bib id.
        if (request.getRequestType().equals(RequestType.GET_ITEMS)) {
            try {
                HoldingListResult holdingListResult = new HoldingListResult(data);
                if (holdingListResult.getHoldings().size() > 0) {
                    ArrayList<String> bibIds = new ArrayList();
                    Iterator holdings = holdingListResult.getHoldings().iterator();

                    while(holdings.hasNext()) {
                        Holding holding = (Holding)holdings.next();

                        for(int i = 0; i < this.entries.size(); ++i) {
                            Checkout checkout = (Checkout)this.entries.get(i);
                            // A bib id is queued once per matching checkout, so checkouts of the
                            // same title can queue it more than once.
                            if (checkout.getItemId().equals(holding.getRecordId())) {
                                bibIds.add(holding.getBibId());
                                checkout.setBibId(holding.getBibId());
                            }
                        }
                    }

                    // Starts the second stage; its answer comes back to this method as GET_BIBS.
                    this.fetchBibDetails(bibIds);
                } else {
                    this.listener.onItemsOut(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
                }
                // An empty item result reports the entries as they are.
                return;
            } catch (Exception e) {
                // reported as an error below
            }
        } else if (request.getRequestType().equals(RequestType.GET_BIBS)) {
            try {
                ItemListResult itemListResult = new ItemListResult(data);
                if (itemListResult.getItems().size() <= 0) {
                    this.listener.onItemsOut(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
                    return;
                }

                Iterator records = itemListResult.getItems().iterator();

                while(records.hasNext()) {
                    BibRecord record = (BibRecord)records.next();

                    for(int i = 0; i < this.entries.size(); ++i) {
                        Checkout checkout = (Checkout)this.entries.get(i);
                        // Only the title is copied; every checkout sharing the record's id
                        // receives it.
                        if (checkout.getBibId().equals(record.getId())) {
                            checkout.setTitle(record.getTitle());
                        }
                    }
                }

                this.listener.onItemsOut(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
                return;
            } catch (Exception e) {
                // reported as an error below
            }
        } else {
            // Responses of any other request type are ignored, and the listener is not called.
            return;
        }

        // This is reached only when either stage threw, including on a failed cast or a missing
        // id.
        this.listener.onItemsOutError("Unable to get the list of items.");
    }

    public int getPageStart() {
        // PageMath's 0-based index plus one gives the position to display.
        return PageMath.startIndex(this.page, this.total) + 1;
    }

    public ArrayList<Object> getPageEntries() {
        int start = PageMath.startIndex(this.page, this.total);
        int finish = PageMath.endIndex(this.page, this.total);
        List<Object> pageList = PageMath.slice(this.entries, start, finish);
        // Returns a new list holding the current page's entries, so changing it leaves entries
        // unchanged.
        return new ArrayList(pageList);
    }

    public int getPageEnd() {
        return PageMath.endIndex(this.page, this.total) + 1;
    }

    public int getTotal() {
        return this.total;
    }

    public void nextPage() {
        // Only the page changes; the caller must read the page entries and range again.
        this.page = PageMath.nextPage(this.page, this.total);
    }

    public void previousPage() {
        this.page = PageMath.previousPage(this.page, this.total);
    }
}
