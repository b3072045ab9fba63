/*
 * Logs a patron in with a username and password. login starts LoginTask, which POSTs a form body
 * to the OAuth circulation URL using Basic authorization built from the circulation key. The
 * resulting Bundle goes to listener on the main thread. Unlike the data requests, it checks no
 * stored token first.
 */
package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A login request. All operations in the login class occur on a new thread.
 *
 */
public class LoginRequest extends ApiRequest {
    private String username;
    private String password;

    public LoginRequest(ResponseCallback listener, String username, String password) {
        super(listener);
        this.username = username;
        this.password = password;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.LOGIN_REQUEST;
    }

    @Override
    protected String getBaseUrl() {
        return LibrarySession.getProviderCredentials().getOAuthCirculationUrl();
    }

    /**
     * The empty path leaves getUrl equal to the base URL.
     */
    @Override
    protected String getPath() {
        // login base path contains full path
        return "";
    }

    /**
     * Each call starts a new task; nothing stops overlapping logins.
     */
    public void login() {
        new LoginRequest.LoginTask().execute();
    }

    /**
     * Encodes a value for an application/x-www-form-urlencoded body.
     */
    private static String formEncode(String value) {
        // URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" becomes "a+b%26c" and
        // cannot split the form fields. String.valueOf turns a null value into the text "null".
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Falls back to the raw value if the UTF-8 encoding is reported as unsupported.
            return String.valueOf(value);
        }
    }

    private class LoginTask extends AsyncTask<Void,Void,Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            HashMap<String, String> headers = new HashMap<>();
            String loginCredentials = LibrarySession.getProviderCredentials().getCirculationKey();
            headers.put("Authorization", "Basic " + loginCredentials);

            // Only username and password go through formEncode; the two scope values are joined by
            // a single space.
            String requestData = "grant_type=password&username=" + formEncode(username) + "&password="+ formEncode(password) +
                    "&scope=websiteid:" + LibrarySession.getProviderCredentials().getWebsiteId() +
                    " authorizationname:" + LibrarySession.getProviderCredentials().getAuthorizationName();
            return (LoginRequest.this.post(getUrl(), requestData, headers,
                    "application/x-www-form-urlencoded"));
        }

        @Override
        protected void onPostExecute(Bundle result) {
            listener.onResponse(self, result);
        }
    }
}
