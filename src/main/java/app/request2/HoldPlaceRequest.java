/*
 * Reports HOLD_REQUEST, so HoldRequest POSTs the reserveId body for holdId to the holds path.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * Place the hold.
 */
public class HoldPlaceRequest extends HoldRequest {
    public HoldPlaceRequest(ResponseCallback listener, AuthToken account, String holdId) {
        super(listener, account, holdId);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.HOLD_REQUEST;
    }
}
