/*
 * Calls GET /info on the API base, first making sure SearchManager holds a valid auth token and
 * search session. Missing or expired tokens are fetched by AuthTokenRequest or SessionRequest with
 * this object as their callback; each reply lands in onComplete, is stored, and leads back to
 * ensureAuth. When the info reply reports an auth or session error number, the same chain runs
 * again. Otherwise the reply goes to the caller.
 */
package app.api;

import android.os.AsyncTask;
import android.os.Bundle;

import app.search.model.AuthSession;
import app.search.model.FilterListener;

import app.search2.SearchManager;

import callback.BundleCallback;

import util.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InfoRequest extends ApiRequest implements BundleCallback {

    private HashMap<String, String> headers;

    public InfoRequest(BundleCallback callback) {
        super(callback);
    }

    @Override
    public void onComplete(ApiRequest requester, Bundle data) {
        try {
            if (requester.getType() == RequestType.GET_AUTH_TOKEN) {
                SearchManager.setAuthSession(new AuthSession(data));
            } else if (requester.getType() == RequestType.GET_SESSION_TOKEN) {
                SearchManager.setSearchSession(new FilterListener(data));
            } else {
                return;
            }
        } catch (Exception e) {
            // An unusable token reply goes back to the caller instead of requesting again
            callback.onComplete(self, data);
            return;
        }

        ensureAuth();
    }

    @Override
    protected String getHost() {
        return SearchManager.getInstance().getApiBase();
    }

    @Override
    protected String getPath() {
        return "/info";
    }

    @Override
    public RequestType getType() {
        return RequestType.SEARCH_INFO_REQUEST;
    }

    /**
     * Checks the auth token before the session because SessionRequest needs the stored auth token.
     * Only when both pass is the header map filled for InfoTask.
     */
    public void ensureAuth() {
        if (SearchManager.getAuthSession() == null || !SearchManager.getAuthSession().isTokenValid()) {
            (new AuthTokenRequest(this)).requestAuthToken();
        } else if (SearchManager.getSearchSession() == null || !SearchManager.getSearchSession().isSessionValid()) {
            (new SessionRequest(this, SearchManager.getAuthSession())).createSession();
        } else {
            this.headers = new HashMap<>();
            this.headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
            this.headers.put("x-sessionToken", SearchManager.getSearchSession().getSessionToken());

            (new InfoTask()).execute();
        }
    }

    private class InfoTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return doGet(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            JSONObject jData = JsonUtils.parse(data.getString(payloadKey));
            // A missing or non-JSON payload yields "", so it is treated as a normal reply.
            String responseCode = (jData != null) ? jData.optString("ErrorNumber") : "";

            if (responseCode.equals("104") || responseCode.equals("107")) {//auth token error
                headers = new HashMap<>();
                (new AuthTokenRequest(InfoRequest.this)).requestAuthToken();
            } else if (responseCode.equals("109") || responseCode.equals("108")) {//session token error
                headers = new HashMap<>();
                headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
                (new SessionRequest(InfoRequest.this, SearchManager.getAuthSession())).createSession();
            } else {
                // All other replies, successful or not, reach the caller as the raw Bundle.
                callback.onComplete(self, data);
            }
        }
    }
}
