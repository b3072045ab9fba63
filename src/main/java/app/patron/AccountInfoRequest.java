/*
 * Fetches a patron's record through GetPatronInfo with only the patron id and no show flags.
 * sendAsync runs the GET in the background and passes the Bundle to the listener on the main
 * thread, with this request as owner.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class AccountInfoRequest extends PatronRequest {

    private String patronId;

    public AccountInfoRequest(ResponseListener listener, String patronId) {
        super(listener);
        this.patronId = patronId;
    }

    @Override
    protected String getQueryString() {
        // E.g. patron id 42 gives "?service=GetPatronInfo&patron_id=42", which is appended to the
        // host URL.
        return "?service=GetPatronInfo&patron_id=" + patronId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ACCOUNT_INFO_REQUEST;
    }

    private class AccountInfoTask extends AsyncTask<Void, Void, Bundle> {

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
        AccountInfoTask task = new AccountInfoTask();
        task.execute();
    }

}
