/*
 * Retrieves one record by database id and accession number with GET /retrieve on the API base.
 * Before the GET, ensureAuth makes sure SearchManager holds a valid auth token and then a valid
 * search session. It requests whichever is missing, with this object as the callback, so
 * onComplete stores the reply and re-enters ensureAuth. If the reply has an auth or session error
 * number, the chain restarts; other replies go to the caller.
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

public class RetrieveRequest extends ApiRequest implements BundleCallback {

    /**
     * Public so other code can use the same query parameter names when reading or building
     * retrieve URLs.
     */
    public static String dbidKey = "dbid";
    public static String anKey = "an";

    private String accessionNumber;
    private HashMap<String, String> headers;
    private String databaseId;

    public RetrieveRequest(String db, String an, BundleCallback callback) {
        super(callback);
        this.databaseId = db;
        this.accessionNumber = an;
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
            // the auth or session response could not be used; pass it on to the caller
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
        // Example: db "abc" and an "123" give "/retrieve?dbid=abc&an=123". Values are appended as
        // given.
        return "/retrieve?" + RetrieveRequest.dbidKey + "=" + this.databaseId + "&" + RetrieveRequest.anKey + "=" + this.accessionNumber;
    }

    @Override
    public RequestType getType() {
        return RequestType.RETRIEVE_REQUEST;
    }

    /**
     * Order matters: without a valid auth token no session can be requested, so that check comes
     * first. The header map for RetrieveTask is filled only once both are valid.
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

            (new RetrieveTask()).execute();
        }
    }

    private class RetrieveTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return doGet(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // Parsing looks for an ErrorNumber field. An empty payload from a failed connection
            // parses to nothing and is passed to the caller.
            JSONObject jData = JsonUtils.parse(data.getString(payloadKey));
            String responseCode = (jData != null) ? jData.optString("ErrorNumber") : "";

            if (responseCode.equals("104") || responseCode.equals("107")) {//auth token error
                headers = new HashMap<>();
                (new AuthTokenRequest(RetrieveRequest.this)).requestAuthToken();
            } else if (responseCode.equals("109") || responseCode.equals("108")) {//session token error
                headers = new HashMap<>();
                headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
                (new SessionRequest(RetrieveRequest.this, SearchManager.getAuthSession())).createSession();
            } else {
                // The caller receives every reply that is not a token error, including other error
                // bodies.
                callback.onComplete(self, data);
            }
        }
    }

}
