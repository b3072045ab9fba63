/*
 * POSTs the stored user name and password as a JSON body to the auth host's /uidauth path, then
 * hands the raw reply Bundle to the callback on the main thread.
 */
package app.api;

import android.os.AsyncTask;
import android.os.Bundle;

import app.search2.SearchManager;

import callback.BundleCallback;

public class AuthTokenRequest extends ApiRequest {

    private String credentialsJson;

    public AuthTokenRequest(BundleCallback callback) {
        super(callback);

        SearchManager manager = SearchManager.getInstance();
        String userId = manager.getSearchLimits().getUserName();
        String password = manager.getSearchLimits().getPassword();

        // The credentials are read once, here, so later changes to the stored search limits do not
        // affect this request.
        this.credentialsJson = "{\"UserId\" : \"" + userId + "\", \"Password\" : \"" + password + "\"}";
    }

    @Override
    protected String getHost() {
        return SearchManager.getInstance().getAuthHost();
    }

    @Override
    protected String getPath() {
        return "/uidauth";
    }

    @Override
    public RequestType getType() {
        return RequestType.GET_AUTH_TOKEN;
    }

    /**
     * Each call starts a new background POST, and its reply reaches callback.onComplete with this
     * request as the requester.
     */
    public void requestAuthToken() {
        (new AuthTask()).execute();
    }

    private class AuthTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return doPost(getUrl(), credentialsJson, null);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // onPostExecute runs on the main thread, so the callback can touch UI state.
            callback.onComplete(self, data);
        }
    }

}
