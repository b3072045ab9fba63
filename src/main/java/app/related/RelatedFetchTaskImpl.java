/*
 * Runs one HTTP GET off the main thread with AsyncTask and passes the resulting Bundle to the
 * listener in onPostExecute, which runs on the main thread.
 */
package app.related;

import android.os.AsyncTask;
import android.os.Bundle;

import library.api.BaseRequest;
import library.api.RequestListener;

public class RelatedFetchTaskImpl extends BaseRequest {

    String baseUrl;
    String query;

    private class BackgroundFetch extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... voids) {
            return httpGet(buildRequestUrl());
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            listener.onResponse(self, bundle);
        }
    }

    public RelatedFetchTaskImpl(RequestListener listener, String baseUrArg, String queryArg) {
        super(listener);
        this.baseUrl = baseUrArg;
        this.query = queryArg;
    }

    public void fetch() {
        new BackgroundFetch().execute();
    }

    /**
     * Concatenates the two parts without a separator, so baseUrl must end where the query starts.
     * RelatedService passes the provider url and a bare ISBN.
     */
    protected String buildRequestUrl() {
        return baseUrl + query;
    }
}
