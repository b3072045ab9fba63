/*
 * Obtains an access token with a client-credentials grant: a form-encoded POST to the base URL
 * plus "token", carrying the Basic authorization header from the provider credentials.
 * onPostExecute passes the answer bundle to the listener. For a fetch started by
 * LibraryRequest.reauthenticate, that listener is the calling request, which parses and stores the
 * token.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account5.AccountController;
import http.BaseRequest;
import http.RequestListener;

public class TokenRequest extends BaseRequest {

    public TokenRequest(RequestListener callback) {
        super(callback);
    }

    public void fetchToken() {
        new TokenTask().execute();
    }

    protected String getTokenUrl() {
        return AccountController.getProviderCredentials().getUrl() + "token";
    }

    private class TokenTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> headers = new LinkedHashMap<>();
            try {
                AccountController.getProviderCredentials().basicAuthHeader();
                // If building the header throws UnsupportedEncodingException, the token request is
                // sent without an Authorization header.
                headers.put("Authorization", AccountController.getProviderCredentials().basicAuthHeader());
            } catch (UnsupportedEncodingException e) {}
            return sendRequest(getTokenUrl(), "grant_type=client_credentials", headers, "application/x-www-form-urlencoded");
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( TokenRequest.this, resultBundle);
        }
    }

}
