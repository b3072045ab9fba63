/*
 * Searches the catalog one page at a time. fetch sends a GET to getUrl on a background thread and,
 * back on the main thread, passes the result to the ViewConfig listener. When another request
 * answers through onResponse, the base class handles that answer first and the search is then sent
 * again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import model.SearchRequestBuilder;
import http.BaseRequest;

/**
 * Runs one page of a catalog search with the builder's query, index and page. It retries after a
 * token refresh.
 */
public class SearchTask extends LibraryRequest {

    private SearchRequestBuilder builder;

    public SearchTask(ViewConfig listener, SearchRequestBuilder builder) {
        super(listener);
        this.builder = builder;
    }

    @Override
    public RequestType getRequestType() { return RequestType.SEARCH_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        // Runs after super.onResponse so the search goes out once the base class has dealt with
        // the other request's answer.
        fetch();
    }

    @Override
    protected String getPath() {
        return "bibs/search" + builder.buildUrl();
    }

    public void fetch() {
        new SearchRequestTask().execute();
    }

    private class SearchRequestTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            // A null result is dropped, so the listener hears nothing for that page.
            if (resultBundle != null) {
                listener.onResponse( SearchTask.this, resultBundle);
            }
        }
    }
}
