/*
 * Reports CHECKOUT_CONTENT_LINK_REQUEST, so CheckoutRequest GETs the download-link path for the
 * item and format.
 */
package app.request2;

import app.catalog.AuthToken;
import callback3.ResponseCallback;

public class ContentLinkRequest extends CheckoutRequest {
    public ContentLinkRequest(ResponseCallback listener, AuthToken account, String itemId, String format) {
        super(listener, account, itemId, format);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.CHECKOUT_CONTENT_LINK_REQUEST;
    }
}
