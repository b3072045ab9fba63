/*
 * Fetches a patron's fines through the GetPatronInfo service, with fines shown and contact details
 * hidden. sendAsync runs a GET of getUrl() in the background and hands the response Bundle to the
 * listener on the main thread, with this request as owner.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class AccountFeesRequest extends PatronRequest {

    private String patronId;

    public AccountFeesRequest(ResponseListener listener, String patronId) {
        super(listener);
        this.patronId = patronId;
    }

    @Override
    protected String getQueryString() {
        // patronId is appended as given, so it must already be valid in a query.
        return "?service=GetPatronInfo&show_fines=1&show_contact=0&patron_id=" + patronId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ACCOUNT_FEES_REQUEST;
    }

    private class AccountFeesTask extends AsyncTask<Void, Void, Bundle> {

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
        AccountFeesTask task = new AccountFeesTask();
        task.execute();
    }

}
