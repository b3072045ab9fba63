/*
 * Authenticates a patron with the AuthenticatePatron service, passing username and password in the
 * GET query. sendAsync runs the request in the background and hands the response Bundle to the
 * listener on the main thread. These are the only parameters in the patron requests that are
 * URL-encoded.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.patronapi.ResponseListener;

public class LoginRequest extends PatronRequest {

    private String username;
    private String password;

    public LoginRequest(ResponseListener listener, String username, String password) {
        super(listener);
        this.username = username;
        this.password = password;
    }

    @Override
    protected String getQueryString() {
        // A null value stays null in encode and becomes the text "null" through concatenation.
        return "?service=AuthenticatePatron&username=" + encode(username) + "&password=" + encode(password);
    }

    // Escapes a value for use as a query parameter; null stays null.
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // E.g. "a b&c" becomes "a+b%26c", so spaces and ampersands cannot split the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run.
            return value;
        }
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.LOGIN_REQUEST;
    }

    private class LoginTask extends AsyncTask<Void, Void, Bundle> {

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
        LoginTask task = new LoginTask();
        task.execute();
    }

}
