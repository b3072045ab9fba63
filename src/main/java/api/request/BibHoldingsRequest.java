/*
 * Fetches the holdings of one bibliographic record with a GET to /bib/{id}/holdings on a
 * background task, then hands the payload bundle to the listener on the main thread.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.network.ResultListener;

public class BibHoldingsRequest extends ApiRequest {
    private String bibId;

    public BibHoldingsRequest(ResultListener resultCallback, String bibId){
        super(resultCallback);
        this.bibId = bibId;
    }

    public RequestType getType()
    {
       return RequestType.BIB_HOLDINGS_REQUEST;
    }

    protected String buildPath()
    {
        return "/bib/" + this.bibId + "/holdings";
    }

    public void execute()
    {
        BibHoldingsTask task = new BibHoldingsTask();
        task.execute();
    }

    private class BibHoldingsTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            // No PIN or workstation is passed, so the signature uses an empty PIN and workstation
            // "1".
            return executeGet(fullPath(), null, null, null);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
           callback.onResult(self, bundle);
        }
    }
}
