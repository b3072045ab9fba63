/*
 * Sends an authorized GET to the discovery URL, first obtaining an app token when needed.
 * requestToken either sends at once with the stored token in an Authorization header, or starts an
 * OathRequest with this object as its listener. onResponse stores the returned token in the
 * session and calls requestToken again. The GET runs in an AsyncTask, and its Bundle reaches the
 * listener as a search-type reply.
 */
package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.catalog.SearchUrlBuilder;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

public class TokenRequest extends ApiRequest implements ResponseCallback {

    private HashMap<String, String> headers;
    /**
     * Builds the part of the path that follows the collection token.
     */
    SearchUrlBuilder provider;

    public TokenRequest(ResponseCallback callback, SearchUrlBuilder provider) {
        super(callback);
        this.provider = provider;
    }

    @Override
    public void onResponse(ApiRequest request, Bundle result) {
        // Only token replies are handled. Any other reply type is ignored.
        if (request.getRequestType() == RequestType.OATH_REQUEST) {
            try {
                AuthToken patron = new AuthToken(result);
                LibrarySession.setAppToken(patron);
            } catch (Exception ex) {
                // No usable token: hand the reply to the listener instead of asking again.
                listener.onResponse(self, result);
                return;
            }
            requestToken();
        }
    }

    @Override
    protected String getBaseUrl() { return LibrarySession.getProviderCredentials().getDiscoveryUrl(); }

    /**
     * For example, with collection token "c1" and a builder output of "?q=a", the path is
     * "/c1?q=a".
     */
    @Override
    protected String getPath() { return "/" + LibrarySession.getCollectionToken() + provider.build(); }



    @Override
    public RequestType getRequestType() {
        return RequestType.SEARCH_REQUEST;
    }

    // Sends the search with the stored token, or fetches a new token first when there is none or it has expired
    public void requestToken() {
        // A token is reused only while it is present and not expired. Otherwise a new token is
        // requested first.
        if (LibrarySession.getAppToken() != null && ! LibrarySession.getAppToken().isExpired()) {
            // A fresh map is built for each send, carrying only the Authorization header.
            headers = new HashMap<String, String>();
            headers.put("Authorization", LibrarySession.getAppToken().getAuthorizationHeader());
            new FetchTask().execute();
        } else {
            new OathRequest(this).fetch();
        }
    }


    /**
     * doInBackground runs the GET on a background thread. onPostExecute runs on the main thread
     * and passes the Bundle on.
     */
    private class FetchTask extends AsyncTask<Void, Void, Bundle> {
        @Override protected Bundle doInBackground(Void... params) {
            return TokenRequest.this.get(getUrl(), TokenRequest.this.headers);
        }
        @Override protected void onPostExecute(Bundle result) {
            TokenRequest.this.listener.onResponse(TokenRequest.this.self, result);
        }
    }

}
