/*
 * Performs a GET of the review URL on a background AsyncTask and hands the resulting Bundle to the
 * listener on the main thread.
 */
package app.reviews;

import android.os.AsyncTask;
import android.os.Bundle;

import library.api.BaseRequest;
import library.api.RequestListener;

public class ReviewRequest extends BaseRequest {

    String urlBase;
    String urlQuery;

    public ReviewRequest(RequestListener requestListener, String base, String query) {
        super(requestListener);
        this.urlBase = base;
        this.urlQuery = query;
    }

    public void fetch() {
        new FetchTask().execute();
    }

    protected String buildUrl() {
        // Plain concatenation, so the base must already end where the query value goes, e.g. a
        // base ending in id= plus 123.
        return urlBase + urlQuery;
    }

    private class FetchTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... voids) {
            return httpGet(buildUrl());
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.onResponse(self, response);
        }
    }
}
