/*
 * Obtains an access token from the token endpoint with a client-credentials grant for one
 * institution id. sendAsync runs a background task that signs the grant parameters, posts to the
 * full URL and, on the main thread, wraps the response Bundle in an AccessToken for the callback.
 * The no-argument base constructor is used, so listener, owner and patron stay null and results
 * travel only through the callback.
 */
package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.AccessToken;
import app.catalog3.SearchOption;
import app.worldcatapi.AccessTokenCallback;

public class AccessTokenRequest extends AlriTecRequest {
    private String institutionId;
    private AccessTokenCallback callback;

    public AccessTokenRequest(AccessTokenCallback callback, SearchOption patron, String institutionId) {
        super();
        this.institutionId = institutionId;
        this.callback = callback;
    }

    @Override
    protected String getBaseUrl() {
        // Ends with "?" so getFullUrl can append the request body as the query. The system
        // property "stacks.alritec.authn.host" (scheme, host and port) replaces the token host.
        return System.getProperty("stacks.alritec.authn.host", "https://authn.sd00.alritec.org") + "/oauth2/accessToken?";
    }

    @Override
    protected String getRequestBody() {
        // The institution id fills both institution parameters as given; the scope value already
        // carries its spaces as %20.
        return "grant_type=client_credentials&authenticatingInstitutionId=" + institutionId + "&contextInstitutionId=" + institutionId + "&scope=WMS_NCIP%20wcapi%20WMS_Availability";
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ACCESS_TOKEN_REQUEST;
    }

    private class AccessTokenTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            // The signature covers the same parameter string that getFullUrl puts in the query;
            // executePost gets a null body, so the grant travels only in the URL.
            authHeaders.put("Authorization", buildAuthHeader("POST", getRequestBody()));
            return executePost(getFullUrl(), null, authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            AccessToken token = new AccessToken(response);
            callback.onTokenReceived(token);
        }
    }

    public void sendAsync() {
        AccessTokenTask task = new AccessTokenTask();
        task.execute();
    }
}
