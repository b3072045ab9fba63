/*
 * Reports CHECKOUT_CANCEL_REQUEST, so CheckoutRequest sends a DELETE to the given checkout's path.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * Cancel the checkout
 */
public class CheckoutCancelRequest extends CheckoutRequest {
    public CheckoutCancelRequest(ResponseCallback listener, AuthToken account, String itemId) {
        super(listener, account, itemId);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.CHECKOUT_CANCEL_REQUEST;
    }
}
