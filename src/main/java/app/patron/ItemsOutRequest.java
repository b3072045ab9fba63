/*
 * Fetches a patron's current loans through GetPatronInfo, with loans shown and contact details
 * hidden. sendAsync runs the GET in the background and hands the Bundle to the listener on the
 * main thread, with this request as owner.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class ItemsOutRequest extends PatronRequest {

    private String patronId;

    public ItemsOutRequest(ResponseListener listener, String patronId) {
        super(listener);
        this.patronId = patronId;
    }

    @Override
    protected String getQueryString() {
        // patronId is appended unencoded as the last parameter.
        return "?service=GetPatronInfo&show_loans=1&show_contact=0&patron_id=" + patronId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ITEMS_OUT_REQUEST;
    }

    private class ItemsOutTask extends AsyncTask<Void, Void, Bundle> {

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
        ItemsOutTask task = new ItemsOutTask();
        task.execute();
    }

}
