/*
 * Runs a SearchRequest whose query is prefixed with the "IB" field and has no limiters or
 * expanders, and reports itself as ISBNS_RECORDS_REQUEST so callbacks can tell it from plain
 * searches.
 */
package app.api;

import callback.BundleCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class IsbnRecordsRequest extends SearchRequest {

    public IsbnRecordsRequest(BundleCallback callback,
                              int pageNumber, String query, String sort, String facets, Calendar fromDate, Calendar toDate) {
        super(callback, pageNumber, query, "IB", sort, facets, fromDate, toDate, new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public RequestType getType() {
        return RequestType.ISBNS_RECORDS_REQUEST;
    }
}
