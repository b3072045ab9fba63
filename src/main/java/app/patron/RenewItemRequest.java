/*
 * Renews one loan for a patron with the RenewLoan service, sent as a GET with the patron and item
 * ids. sendAsync runs it in the background and hands the Bundle to the listener on the main
 * thread.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class RenewItemRequest extends PatronRequest {
    private String patronId;
    private String itemId;

    public RenewItemRequest(ResponseListener listener, String patronId, String itemId) {
        super(listener);
        this.patronId = patronId;
        this.itemId = itemId;
    }

    @Override
    protected String getQueryString() {
        // Both ids are appended as given, e.g. patron 7 and item 9 give
        // "?service=RenewLoan&patron_id=7&item_id=9".
        return "?service=RenewLoan&patron_id=" + patronId + "&item_id=" + itemId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ITEM_RENEW;
    }

    private class RenewItemTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return executeGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    public void sendAsync() {
        RenewItemTask task = new RenewItemTask();
        task.execute();
    }
}
