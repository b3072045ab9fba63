package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.AccessToken;
import app.catalog3.SearchOption;
import app.ils.IlsProvider;
import app.webaccount.WebFormAccountHandler;
import app.worldcatapi.AccessTokenCallback;
import app.worldcatapi.ResponseListener;

/**
 * Looks up record availability, fetching an access token first when the cached one is missing or
 * expired.
 */
public class HoldingsRequest extends AlriTecRequest implements AccessTokenCallback {
    private String recordNumber = "";
    private String institutionId = "";

    public HoldingsRequest(ResponseListener listener, SearchOption patron, String recordNumber, String institutionId) {
        super(listener, patron);
        this.recordNumber = recordNumber;
        this.institutionId = institutionId;
    }

    @Override
    protected String getBaseUrl() {
        // Ends with "?" so getFullUrl can append the query built in getRequestBody. The system
        // property "stacks.alritec.host" (scheme, host and port) replaces the service's host.
        return System.getProperty("stacks.alritec.host", "https://alritec.org") + "/circ/availability/sru/service?";
    }

    @Override
    protected String getRequestBody() {
        String url = "x-registryId=" + WebFormAccountHandler.getProviderCredentials().getRegistryId();
        // The record number is appended unescaped and must be URL-safe.
        url += "&query=no:" + recordNumber;
        return url;
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.BIB_HOLDINGS_REQUEST;
    }

    private class HoldingsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            // Reads the shared cached token; loadAvailability makes sure it was set first.
            authHeaders.put("Authorization", "Bearer " + WebFormAccountHandler.credentials.getToken());
            return executeGet(getFullUrl(), authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    private void fetchAvailability() {
        HoldingsTask task = new HoldingsTask();
        task.execute();
    }

    /**
     * Fetches availability, first requesting a new access token when none is cached
     * or the cached one has expired.
     */
    public void loadAvailability() {
        // Null is checked first so isExpired is never called on a missing token.
        if (WebFormAccountHandler.credentials == null || WebFormAccountHandler.credentials.isExpired()) {
            requestAccessToken();
        } else {
            fetchAvailability();
        }
    }

    /**
     * Requests a new AccessToken in an async task. When the token is returned,
     * onTokenReceived caches it and fetches availability.
     */
    public void requestAccessToken() {
        // The new token arrives in onTokenReceived on the main thread.
        AccessTokenRequest request = new AccessTokenRequest(this, (SearchOption) IlsProvider.getSession(), institutionId);
        request.sendAsync();
    }

    @Override
    public void onTokenReceived(AccessToken accessToken) {
        // Caches the token statically so later requests reuse it until it expires.
        WebFormAccountHandler.credentials = accessToken;
        fetchAvailability();
    }
}
