/*
 * Reports CHECKOUT_REQUEST, so CheckoutRequest POSTs the reserveId and formatType body for the
 * item.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * Makes the actual checkout call.
 */
public class ItemCheckoutRequest extends CheckoutRequest {
    public ItemCheckoutRequest(ResponseCallback listener, AuthToken account, String itemId, String format) {
        super(listener, account, itemId, format);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.CHECKOUT_REQUEST;
    }
}
