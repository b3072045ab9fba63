/*
 * Runs a search request with "ISBN" as the fourth constructor argument, passes the other arguments
 * through unchanged, and reports its own type.
 */
package api.request;

import app.network.ResultListener;

public class IsbnRecordsRequest extends SearchRequest
{
    public IsbnRecordsRequest(
        ResultListener callback,
        String query,
        String orderBy,
        String filter,
        int maxPages)
    {
        super(callback, query, orderBy, "ISBN", filter, maxPages);
    }

    public RequestType getType()
    {
       return RequestType.ISBNS_RECORDS_REQUEST;
    }
}
