/*
 * Runs a search GET against a base URL and API key from the provider credentials that differ from
 * the user requests'. buildUrl joins that base, the query-string prefix from getPath and the
 * parameters built by the SearchQuery. The background task sends the URL via sendGet and passes
 * the Bundle to the callback with this request. IsbnsRecordsRequest inherits this whole flow.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import app.library.data.LibraryConfig;
import app.library.data.SearchQuery;
import callback2.ResultCallback;

public class SearchRequest extends BaseRequest {

    private SearchQuery query;

    public SearchRequest(ResultCallback callback, SearchQuery query) {
        super(callback);

        this.query = query;
    }

    public void load() {
        new SearchRequest.SearchTask().execute();
    }

    protected String buildUrl() {
        // The prefix already ends in "?" or "&", so query.build() output goes straight after it;
        // e.g. base "B", code "ABC" and built "q=x" give "B?inst=ABC&q=x".
        String url = super.buildUrl() + query.build();

        return url;
    }

    protected String getBaseUrl() {
        return AccountManager.getProviderCredentials().getPrimoUrl();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getPrimoApiKey();
    }

    // Query string prefix; the search parameters are appended after it
    protected String getPath() {
        LibraryConfig libBundle = AccountManager.getProviderCredentials();
        if (libBundle == null) {
            return null;
        }
        String inst = libBundle.getInstitutionCode();
        String path;
        if ((inst != null) && (!inst.isEmpty())) {
            // The trailing "&" lets the query parameters follow inst; without a code the prefix is
            // just "?".
            path = "?inst=" + inst + "&";
        } else {
            path = "?";
        }

        return path;
    }

    public RequestType getType() {
        return RequestType.SEARCH_REQUEST;
    }

    // ------------------------------- Inner class SearchTask
    private class SearchTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {
		    // Built on the background thread, so credentials and query are read when the task
		    // runs, not when load is called.
		    String url = buildUrl();

		    return sendGet(url, null);
		}
		
		@Override
		protected void onPostExecute(Bundle bundle) {

		    callback.onResult(SearchRequest.this, bundle);
		}
	};
}
