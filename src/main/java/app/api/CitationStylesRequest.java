/*
 * Fetches the citation styles for one record with a GET to /citationstyles on the API base.
 * ensureAuth first checks for a valid auth token and search session in SearchManager. If either is
 * missing, it requests one through AuthTokenRequest or SessionRequest with this object as their
 * callback. onComplete stores each reply and calls ensureAuth again until both are valid, and only
 * then does the GET run. A reply carrying an auth or session error number restarts that chain; any
 * other reply goes to the caller.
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

public class CitationStylesRequest extends ApiRequest implements BundleCallback {

    protected static String anKey = "an";
    protected static String dbidKey = "dbid";
    protected static String stylesParam = "styles=all";

    private HashMap<String, String> headers;
    private String query;

    public CitationStylesRequest(BundleCallback callback, String an, String dbid) {
        super(callback);
        // Example: an "123" and dbid "abc" give "?styles=all&an=123&dbid=abc". Both values are
        // appended as given.
        this.query = "?" + CitationStylesRequest.stylesParam + "&" + anKey + "=" + an + "&" + dbidKey + "=" + dbid;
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
            // the reply could not be read; it goes to the caller as is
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
        return "/citationstyles" + this.query;
    }

    @Override
    public RequestType getType() {
        return RequestType.CITATIONS_REQUEST;
    }

    /**
     * The auth check must come first, because the session request is built from the stored auth
     * token. Headers are built only when both are valid, and the background task reads them.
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

            (new CitationStylesTask()).execute();
        }
    }

    private class CitationStylesTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return doGet(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            JSONObject jData = JsonUtils.parse(data.getString(payloadKey));
            // An empty or unparseable payload gives "", which matches no code and so goes straight
            // to the caller.
            String responseCode = (jData != null) ? jData.optString("ErrorNumber") : "";

            if (responseCode.equals("104") || responseCode.equals("107")) {//auth token error
                // Clearing headers has no effect on the retry itself, since ensureAuth rebuilds
                // both headers before the next GET.
                headers = new HashMap<>();
                (new AuthTokenRequest(CitationStylesRequest.this)).requestAuthToken();
            } else if (responseCode.equals("109") || responseCode.equals("108")) {//session token error
                headers = new HashMap<>();
                headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
                (new SessionRequest(CitationStylesRequest.this, SearchManager.getAuthSession())).createSession();
            } else {
                // Any other reply, including an error body with a different number, is passed on
                // unchanged.
                callback.onComplete(self, data);
            }
        }
    }

}
