/*
 * Adds the patron's checkout data to an existing search result list, then tells the caller the
 * items are ready. loadItems starts a checkouts request with this handler as listener. onResponse
 * parses the reply and, when it carries a message, copies format lists onto matching results. It
 * then notifies whichever of the two callbacks the constructor set. A parse failure still notifies
 * that callback, with the results left unchanged.
 */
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

public class ItemListHandler implements ResponseCallback {

    private List<Object> items = new ArrayList<>();
    private CheckoutsPage itemsOut;
    private ProductDetails currentItem;
    private ItemDetail currentDetail;
    private AuthToken patron;
    private SearchResults searchResults;
    private ItemsCallback searchCallback;
    private IsbnRecordsCallback isbnCallback;

    /**
     * Only one callback is set per instance. The constructor chosen decides which notification
     * onResponse sends.
     */
    public ItemListHandler(AuthToken patron, SearchResults searchResults, IsbnRecordsCallback callback) {
        this.patron = patron;
        this.searchResults = searchResults;
        this.isbnCallback = callback;
    }

    public ItemListHandler(AuthToken patron, SearchResults searchResults, ItemsCallback callback) {
        this.patron = patron;
        this.searchResults = searchResults;
        this.searchCallback = callback;
    }

    // Copies the related items of matching checked-out entries onto the result list, matched by id
    private void applyItemUpdates(CheckoutsPage itemsOut) {
        // Each result is compared with every checkout, ignoring case, so "ab1" matches "AB1". If
        // several checkouts match, the last one's formats remain.
        items = searchResults.getResults();
        if (! items.isEmpty()) {
            for (Object resultItem : items) {
                for (Object outItem : itemsOut.getItems()) {
                    currentItem = (ProductDetails) resultItem;
                    currentDetail = (ItemDetail) outItem;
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
                if (searchCallback != null) {
                    // Updates are applied only when the reply's message is non-null. The callback
                    // is told either way.
                    if (itemsOut.getMessage() != null)
                        applyItemUpdates(itemsOut);
                    searchCallback.onItemsLoaded();
                } else if (isbnCallback != null) {
                    if (itemsOut.getMessage() != null)
                        applyItemUpdates(itemsOut);
                    isbnCallback.onIsbnRecords(searchResults.getResults());
                }
            } catch (Exception ex) {
                if (searchCallback != null)
                    searchCallback.onItemsLoaded();
                else if (isbnCallback != null) {
                        isbnCallback.onIsbnRecords(searchResults.getResults());
                }
            }
        }
    }

    /**
     * Starts the checkouts request. Its reply comes back to onResponse on this handler.
     */
    public void loadItems() {
        new ItemsOutRequest(this,
                patron).fetch();
    }

}
