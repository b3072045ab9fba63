package app.request2;

import app.catalog.SearchUrlBuilder;
import callback3.ResponseCallback;

/**
 * Reuses SearchRequest's behavior, reporting only a different type to callbacks.
 */
public class IsbnsRecordsRequest extends SearchRequest {
    public IsbnsRecordsRequest(ResponseCallback listener, SearchUrlBuilder urlBuilder) {
        super(listener, urlBuilder);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ISBNS_RECORDS_REQUEST;
    }
}
