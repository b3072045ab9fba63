package app.request2;

import android.os.Bundle;

import account.AccountSession;
import app.catalog.ProductDetails;
import callbacks2.LoadCallback2;
import app.session.LibrarySession;
import callback3.ResponseCallback;

/**
 * A class that abstracts batch requests. After these requests complete,
 * the callback is called so that the UI element can be updated
 *
 */
public class RequestBatch implements ResponseCallback {
    private ProductDetails view;
    private boolean metadataLoaded = false;
    private boolean availabilityLoaded = false;
    private boolean itemsOutLoaded = false;
    private boolean done = false;
    private boolean checkoutsEnabled = false;
    private LoadCallback2 navigator;
    private LibrarySession session;

    public RequestBatch(ProductDetails view, LoadCallback2 navigator) {
        this.view = view;
        this.navigator = navigator;
        session = LibrarySession.getInstance();
    }

    public RequestBatch(ProductDetails view, boolean checkoutsEnabled, LoadCallback2 navigator) {
        this(view, navigator);
        this.checkoutsEnabled = checkoutsEnabled;
    }

    /**
     * All three checks can be true in one pass; the done flag makes sure onFinish is called only
     * once.
     */
    private void maybeFinish() {
        if (!done && metadataLoaded && availabilityLoaded) {
            if (!checkoutsEnabled) {
                navigator.onFinish();
                done = true;
            }

            // Without checkouts, or with no session, no ITEM_OUT request was sent, so finish
            // without waiting for it.
            if (!done && (!AccountSession.isCheckoutsEnabled() || (session.getSession() == null))) {
                navigator.onFinish();
                done = true;
            }

            if (!done && itemsOutLoaded) {
                navigator.onFinish();
                done = true;
            }
        }
    }

    @Override
    public void onResponse(ApiRequest request, Bundle responseBundle) {
        // Failures in the view's apply methods are swallowed; a flag is already set before apply
        // runs.
        try {
            if (request.getRequestType() == ApiRequest.RequestType.RECORD_METADATA_REQUEST) {
                metadataLoaded = true;
                view.applyMetadata(responseBundle);
            } else if (request.getRequestType() == ApiRequest.RequestType.AVAILABILITY_REQUEST) {
                availabilityLoaded = true;
                view.applyAvailability(responseBundle);
            } else if (request.getRequestType() == ApiRequest.RequestType.ITEM_OUT_REQUEST) {
                itemsOutLoaded = true;
                view.applyRelated(responseBundle);
            } else {
                // Responses of other types, such as token replies, leave the batch state
                // unchanged.
                return;
            }

        } catch (Exception ex) {}

        maybeFinish();
    }

    public void load() {
        String productId = view.getId();

        // add the asynchronous request for metadata
        new RecordMetadataRequest(this, productId).fetch();

        // add the asynchronous request for availability
        new AvailabilityRequest(this, productId).fetch();


        // These conditions must match maybeFinish, or the batch waits for a response that never
        // arrives.
        if (checkoutsEnabled && AccountSession.isCheckoutsEnabled() && (session.getSession() != null)) {
            // Is this checked out?
            new ItemOutRequest(this, session.getSession(), productId).fetch();
        }
    }
}
