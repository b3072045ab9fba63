/*
 * Fetches bib records with their varFields for several ids in one GET and passes non-null results
 * to the listener. A token fetch reports to onResponse, which stores the token and fetches again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import ui.ViewConfig;
import http.BaseRequest;

public class BibsRequest extends LibraryRequest {

    private String bibIds = "";

    public BibsRequest(ViewConfig listener) {
        super(listener);
    }

    public BibsRequest(ViewConfig listener, ArrayList<String> items) {
        this(listener);
        // Joins the ids with commas, e.g. ["10","11","12"] becomes "10,11,12"; an empty list
        // throws at get(0).
        bibIds = items.get(0);
        int i = 1;
        while (i < items.size()) {
            bibIds += "," + items.get(i);
            i += 1;
        }
    }

    @Override
    public RequestType getRequestType() { return RequestType.GET_BIBS; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "bibs/?deleted=false&fields=default,varFields&id=" + bibIds;
    }

    public void fetch() {
        new BibsTask().execute();
    }

    private class BibsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            // Null means sendGet handed off to a token fetch, so the listener is skipped and the
            // retry from onResponse delivers the answer.
            if (resultBundle != null) {
                listener.onResponse( BibsRequest.this, resultBundle);
            }
        }
    }
}
