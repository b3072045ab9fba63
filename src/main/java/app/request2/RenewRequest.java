package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * Sends the same hold POST body as HoldPlaceRequest, under RENEW_REQUEST.
 */
public class RenewRequest extends HoldRequest {
    public RenewRequest(ResponseCallback listener, AuthToken account, String holdId) {
        super(listener, account, holdId);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.RENEW_REQUEST;
    }
}
