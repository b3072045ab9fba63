/*
 * Reports ITEMS_HELD_REQUEST, so HoldRequest GETs the patron's full list of holds.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

public class ItemsHeldRequest extends HoldRequest {
    public ItemsHeldRequest(ResponseCallback listener, AuthToken account) {
        super(listener, account);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ITEMS_HELD_REQUEST;
    }
}
