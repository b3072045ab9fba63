package app.request2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.catalog.AuthToken;
import app.catalog.CheckoutsPage;
import app.catalog.ItemDetail;
import app.catalog.ProductDetails;
import app.catalog.SearchResults;
import app.request2.ApiRequest.RequestType;
import callbacks.IsbnRecordsCallback;
import callback3.ResponseCallback;
import listeners.ItemsCallback;

/**
 * Adds related items from the patron's checkouts to search results, then reports to whichever of
 * the two callbacks was given.
 */
public class ItemListHandler implements ResponseCallback {

    private List<Object> items = new ArrayList<>();
    private CheckoutsPage itemsOut;
    private ProductDetails currentItem;
    private ItemDetail currentDetail;
    private AuthToken patron;
    private SearchResults credentials;
    private ItemsCallback holdsCallback;
    private IsbnRecordsCallback itemsCallback;

    public ItemListHandler(AuthToken patron, SearchResults credentials, IsbnRecordsCallback callback) {
        this.patron = patron;
        this.credentials = credentials;
        this.itemsCallback = callback;
    }

    public ItemListHandler(AuthToken patron, SearchResults credentials, ItemsCallback callback) {
        this.patron = patron;
        this.credentials = credentials;
        this.holdsCallback = callback;
    }

    // Copies the related items of matching checked-out entries onto the result list, matched by id
    private void applyItemUpdates(CheckoutsPage itemsOut) {
        // This replaces the list field with the results object's own list, so setRelatedItems
        // changes the entries the callbacks receive.
        items = credentials.getResults();
        if (! items.isEmpty()) {
            for (Object holdItem : items) {
                for (Object outItem : itemsOut.getItems()) {
                    currentItem = (ProductDetails) holdItem;
                    currentDetail = (ItemDetail) outItem;
                    // Ids are compared without regard to case, so "abc1" matches "ABC1".
                    if (currentItem.getId().toUpperCase().equals(currentDetail.getId().toUpperCase()))
                        currentItem.setRelatedItems(currentDetail.getFormats());
                }
            }
        }
    }

    @Override
    public void onResponse(ApiRequest request, Bundle result) {
        if (request.getRequestType() == RequestType.ITEMS_OUT_REQUEST) {
            try {
                itemsOut = new CheckoutsPage(result);
                if (holdsCallback != null) {
                    // Related items are copied only when the checkouts page has a message;
                    // otherwise the results are passed on unchanged.
                    if (itemsOut.getMessage() != null)
                        applyItemUpdates(itemsOut);
                    holdsCallback.onItemsLoaded();
                } else if (itemsCallback != null) {
                    if (itemsOut.getMessage() != null)
                        applyItemUpdates(itemsOut);
                    itemsCallback.onIsbnRecords(credentials.getResults());
                }
            } catch (Exception ex) {
                // On a parse failure the caller is still notified, with the results left as they
                // were.
                if (holdsCallback != null)
                    holdsCallback.onItemsLoaded();
                else if (itemsCallback != null) {
                        itemsCallback.onIsbnRecords(credentials.getResults());
                }
            }
        }
    }

    public void loadItems() {
        new ItemsOutRequest(this,
                patron).fetch();
    }

}
