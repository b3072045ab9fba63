/*
 * Reuses SearchRequest's base URL, URL building, GET and callback flow unchanged. It differs only
 * in reporting ISBNS_RECORDS_REQUEST from getType, so a shared callback can route its results
 * apart from ordinary searches.
 */
package app.request;

import app.account.AccountManager;
import app.library.data.SearchQuery;
import callback2.ResultCallback;

public class IsbnsRecordsRequest extends SearchRequest {

    public IsbnsRecordsRequest(ResultCallback callback, SearchQuery query) {
        super(callback, query);

    }

    @Override
    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getPrimoApiKey();
    }

    public RequestType getType() {
        return RequestType.ISBNS_RECORDS_REQUEST;
    }

}
