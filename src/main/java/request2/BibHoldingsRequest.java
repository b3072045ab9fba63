/*
 * Fetches the non-deleted, non-suppressed items attached to a list of bib ids and passes the
 * result bundle to the listener.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;

/**
 * With no onResponse override, a token fetch started by sendGet only stores the token through
 * LibraryRequest.onResponse, and this request is not sent again.
 */
public class BibHoldingsRequest extends LibraryRequest {

    private String bibIds = null;

    public BibHoldingsRequest(ViewConfig listener, String bibIds) {
        super(listener);
        this.bibIds = bibIds;
    }

    @Override
    public RequestType getRequestType() { return RequestType.BIB_HOLDINGS_REQUEST; }

    @Override
    protected String getPath() {
        return "items/?deleted=false&suppressed=false&fields=default,fixedFields&bibIds=" + bibIds;
    }

    public void fetch() {
        new BibHoldingsTask().execute();
    }

    private class BibHoldingsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( BibHoldingsRequest.this, resultBundle);
        }
    }
}
