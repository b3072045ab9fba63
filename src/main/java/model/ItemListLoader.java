package model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.AccountFeesCallback;
import library.holds.BaseFineList;
import request2.BibsRequest;
import request2.ItemsRequest;
import request2.LibraryRequest;
import request2.LibraryRequest.RequestType;
import ui.ViewConfig;
import util.JsonUtils;
import util.PageMath;

/**
 * Loads an account's fee entries, then fetches item records and then bib records so each fee can
 * show a title, reporting to the listener once.
 */
public class ItemListLoader extends BaseFineList implements ViewConfig {
    private ArrayList<Object> entries;
    private int total;
    private AccountFeesCallback listener;
    private ArrayList<String> itemIds;
    private ArrayList<String> bibIds;
    private int page;

    /**
     * Fees that name an item go through an item lookup first; fees that only carry a bib id go
     * straight to a bib lookup.
     */
    public ItemListLoader(Bundle bundle, AccountFeesCallback listener) throws JSONException {
        this.entries = new ArrayList<>();
        this.itemIds = new ArrayList<>();
        this.bibIds = new ArrayList<>();
        this.page = 1;
        this.total = 0;
        this.listener = listener;
        JSONObject json = JsonUtils.parseObject(bundle.getString("Payload"));
        JSONArray entryArray = json.getJSONArray("entries");
        if (entryArray != null) {
            for(int i = 0; i < entryArray.length(); ++i) {
                JSONObject entry = entryArray.getJSONObject(i);
                ItemCharge fee = new ItemCharge(entry);
                // The item id takes priority, so a fee with both an item and a bib id is queued only
                // for the item lookup.
                if (fee.getItem() != null) {
                    this.itemIds.add(fee.getItem());
                } else if (fee.getBibId() != null) {
                    this.bibIds.add(fee.getBibId());
                }

                this.entries.add(fee);
            }
        }

        // Total is the count of entries in this payload, so paging covers only what was loaded
        // here.
        this.total = this.entries.size();
        // Any item id forces the item lookup first; its result then triggers the bib lookup, which
        // carries the bib ids already queued.
        if (this.itemIds.size() > 0) {
            this.fetchItemDetails();
        } else {
            this.fetchBibDetails(this.bibIds);
        }

        json.optString("code");
        json.optString("name");
    }

    /**
     * With no ids to look up, the listener is called at once with all entries, not just the
     * current page.
     */
    private void fetchBibDetails(ArrayList<String> bibIds) {
        if (bibIds.size() > 0) {
            (new BibsRequest(this, bibIds)).fetch();
        } else {
            this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    private void fetchItemDetails() {
        if (this.itemIds.size() > 0) {
            (new ItemsRequest(this, this.itemIds)).fetch();
        } else {
            this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
        }

    }

    @Override
    public void onResponse(LibraryRequest request, Bundle data) {
        // Item results map each record id to a bib id, which is stored in the fee's bib id and
        // queued for the bib lookup.
        if (request.getRequestType().equals(RequestType.GET_ITEMS)) {
            try {
                HoldingListResult holdingListResult = new HoldingListResult(data);
                // An empty item result goes straight on to the bib lookup for bib ids already queued.
                if (holdingListResult.getHoldings().size() > 0) {
                    Iterator holdings = holdingListResult.getHoldings().iterator();

                    while(holdings.hasNext()) {
                        Holding holding = (Holding)holdings.next();

                        for(int i = 0; i < this.entries.size(); ++i) {
                            ItemCharge item = (ItemCharge)this.entries.get(i);
                            // An entry whose item is null never matches, because equals is called
                            // on the holding's record id.
                            if (holding.getRecordId().equals(item.getItem())) {
                                this.bibIds.add(holding.getBibId());
                                item.setBibId(holding.getBibId());
                            }
                        }
                    }

                }
                this.fetchBibDetails(this.bibIds);
                return;
            } catch (Exception e) {
                // the entries are reported as they are below
            }

            // Reached only when parsing or matching throws; the entries are reported unenriched
            // instead of as an error.
            this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
        } else if (request.getRequestType().equals(RequestType.GET_BIBS)) {
            try {
                ItemListResult itemListResult = new ItemListResult(data);
                // An empty bib result reports the entries without titles.
                if (itemListResult.getItems().size() <= 0) {
                    this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
                    return;
                }

                Iterator records = itemListResult.getItems().iterator();

                while(records.hasNext()) {
                    BibRecord bibRecord = (BibRecord)records.next();

                    for(int i = 0; i < this.entries.size(); ++i) {
                        ItemCharge item = (ItemCharge)this.entries.get(i);
                        // A fee with no bib id is skipped.
                        if (item.getBibId() != null && item.getBibId().equals(bibRecord.getId())) {
                            item.setTitle(bibRecord.getTitle());
                        }
                    }
                }

                this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
            } catch (Exception e) {
                this.listener.onAccountFees(this.entries, this.getPageStart(), this.getPageEnd(), this.getTotal());
            }
        }

    }

    public ArrayList<Object> getPageEntries() {
        int start = PageMath.startIndex(this.page, this.total);
        int finish = PageMath.endIndex(this.page, this.total);
        List<Object> pageList = PageMath.slice(this.entries, start, finish);
        return new ArrayList(pageList);
    }

    public int getPageStart() {
        // Page bounds are exposed one-based, so a start index of 0 is shown as 1.
        return PageMath.startIndex(this.page, this.total) + 1;
    }

    public int getPageEnd() {
        return PageMath.endIndex(this.page, this.total) + 1;
    }

    public int getTotal() {
        return this.total;
    }

    public void nextPage() {
        this.page = PageMath.nextPage(this.page, this.total);
    }

    public void previousPage() {
        this.page = PageMath.previousPage(this.page, this.total);
    }
}
