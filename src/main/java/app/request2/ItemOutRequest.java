package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

/**
 * See if a content is checked out. If it is, you can get the
 * formats that are available for download through the content
 * link request.
 */
class ItemOutRequest extends CheckoutRequest {

    /**
     * A GET on one checkout, with the id upper-cased in the path.
     */
    public ItemOutRequest(ResponseCallback listener, AuthToken account, String itemId) {
        super(listener, account, itemId);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ITEM_OUT_REQUEST;
    }
}
