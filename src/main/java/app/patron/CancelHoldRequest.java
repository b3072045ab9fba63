/*
 * Cancels a patron's hold on one item with the CancelHold service, sent as a GET whose query
 * carries both ids. sendAsync runs it in the background, and the response Bundle reaches the
 * listener on the main thread.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class CancelHoldRequest extends PatronRequest {

    private String patronId;
    private String itemId;

    public CancelHoldRequest(ResponseListener listener, String patronId, String itemId) {
        super(listener);
        this.patronId = patronId;
        this.itemId = itemId;
    }

    @Override
    protected String getQueryString() {
        // Both ids are appended as given, e.g. patron 7 and item 9 give
        // "?service=CancelHold&patron_id=7&item_id=9".
        return "?service=CancelHold&patron_id=" + patronId + "&item_id=" + itemId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.HOLD_CANCEL_REQUEST;
    }

    private class CancelHoldTask extends AsyncTask<Void, Void, Bundle> {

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
        CancelHoldTask task = new CancelHoldTask();
        task.execute();
    }

}
