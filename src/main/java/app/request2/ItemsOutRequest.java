/*
 * Reports ITEMS_OUT_REQUEST, so CheckoutRequest GETs "/patrons/me/checkouts", the patron's full
 * list of checkouts.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * Returns list of all checked out items.
 */
public class ItemsOutRequest extends CheckoutRequest {
    public ItemsOutRequest(ResponseCallback listener, AuthToken account) {
        super(listener, account);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ITEMS_OUT_REQUEST;
    }
}
