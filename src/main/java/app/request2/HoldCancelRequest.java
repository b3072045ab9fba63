/*
 * Reports HOLD_CANCEL_REQUEST, so HoldRequest sends a DELETE to the path of the given hold.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

public class HoldCancelRequest extends HoldRequest {
    public HoldCancelRequest(ResponseCallback listener, AuthToken account, String holdId) {
        super(listener, account, holdId);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.HOLD_CANCEL_REQUEST;
    }
}
