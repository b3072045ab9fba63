/*
 * Opens a search session with GET /CreateSession on the API base, sending the auth token in a
 * header. The profile and guest flag go in the query string, and the raw reply goes to the
 * callback on the main thread.
 */
package app.api;

import android.os.AsyncTask;
import android.os.Bundle;

import app.search.model.AuthSession;

import app.search2.SearchManager;

import callback.BundleCallback;

import account.AccountSession;

import java.util.HashMap;

public class SessionRequest extends ApiRequest {

    private static String yesValue = "y";
    private static String noValue = "n";

    private String authToken;

    public SessionRequest(BundleCallback callback, AuthSession authSession) {
        super(callback);
        // The token is copied when the request is built, so a later change to the stored auth
        // session does not affect this request.
        this.authToken = authSession.getAuthToken();
    }

    @Override
    protected String getHost() {
        return SearchManager.getInstance().getApiBase();
    }

    @Override
    protected String getPath() {
        // The guest flag is read when the URL is built: "y" for a guest account, "n" otherwise.
        String isGuest = AccountSession.isGuest() ? SessionRequest.yesValue : SessionRequest.noValue;
        return "/CreateSession?profile=" + SearchManager.getInstance().getProfile() + "&guest=" + isGuest;
    }

    @Override
    public RequestType getType() {
        return RequestType.GET_SESSION_TOKEN;
    }

    public void createSession() {
        (new SessionTask()).execute();
    }

    private class SessionTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            HashMap<String, String> headers = new HashMap<>();
            // Only the auth token header is sent; no session token exists yet at this point.
            headers.put("x-authenticationToken", authToken);

            return doGet(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            callback.onComplete(self, data);
        }
    }
}
