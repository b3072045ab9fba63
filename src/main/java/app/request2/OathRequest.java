package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * An actual OAtH request. All operations in the OATH class occur on a new thread.
 *
 */
public class OathRequest extends ApiRequest {

    public OathRequest(ResponseCallback listener) {
        super(listener);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.OATH_REQUEST;
    }

    @Override
    protected String getBaseUrl() {
        return LibrarySession.getProviderCredentials().getOAuthUrl();
    }

    @Override
    protected String getPath() {
        // Oath base path contains full path
        return "";
    }

    /**
     * Sends the OATH request using a new thread
     * (@link OathTask)
     */
    public void fetch() {
        // The result goes to the listener on the UI thread as an OATH_REQUEST.
        new OathTask().execute();
    }

    /**
     * An asynchronous task that requests a client-credentials token
     */
    private class OathTask extends AsyncTask<Void,Void,Bundle> {
       @Override
        protected Bundle doInBackground(Void... params) {
            HashMap<String, String> headers = new HashMap<>();
            String oathCredentials = LibrarySession.getProviderCredentials().getDiscoveryKey();
            headers.put("Authorization", "Basic " + oathCredentials);
            // Client-credentials grant: only the app's Basic credentials are sent, with no patron
            // login.
            String requestData = "grant_type=client_credentials";
            return OathRequest.this.post(getUrl(), requestData, headers,
                    "application/x-www-form-urlencoded");
        }

        @Override
        protected void onPostExecute(Bundle result) {
            listener.onResponse(OathRequest.this, result);
        }
    }
}
