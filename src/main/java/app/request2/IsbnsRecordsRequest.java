package app.request2;

import app.catalog.SearchUrlBuilder;
import callback3.ResponseCallback;

/**
 * Reuses TokenRequest's search behavior, reporting only a different type to callbacks.
 */
public class IsbnsRecordsRequest extends TokenRequest {
    public IsbnsRecordsRequest(ResponseCallback listener, SearchUrlBuilder urlBuilder) {
        super(listener, urlBuilder);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ISBNS_RECORDS_REQUEST;
    }
}
