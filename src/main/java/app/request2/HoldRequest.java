/*
 * Sends a patron's hold calls to the circulation server. Subclasses fix the RequestType, and
 * getPath and HoldTask branch on it to pick the path and the HTTP method. fetch builds the
 * Authorization header from the given token and starts the task off the main thread; the resulting
 * Bundle goes to listener. Used directly, the base class reports no type and its task returns
 * null.
 */
package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * An class that handles a hold response from a remote server.
 * All operations in the hold class occur on a new thread.
 *
 */
public class HoldRequest extends ApiRequest {
    /**
     * Set only by the three-argument constructor, whose parameter is named itemId; null for
     * item-less requests.
     */
    String holdId;
    AuthToken account;
    private HashMap<String, String> headers;

    public HoldRequest(ResponseCallback listener, AuthToken account) {
        super(listener);
        this.account = account;
    }

    public HoldRequest(ResponseCallback listener, AuthToken account, String itemId) {
        super(listener);
        this.holdId = itemId;
        this.account = account;
    }

    @Override
    public RequestType getRequestType() {
        return null;
    }

    @Override
    protected String getBaseUrl() {
        return LibrarySession.getProviderCredentials().getCirculationUrl();
    }

    @Override
    protected String getPath() {
        String path;

        // Cancelling hold "H9" gives "/patrons/me/holds/H9"; every other type uses the collection
        // path.
        if (getRequestType() == RequestType.HOLD_CANCEL_REQUEST) {
            path = "/patrons/me/holds/" + holdId;
        } else {
            // hold/renew/items-held request
            path = "/patrons/me/holds";
        }

        return path;
    }

    /**
     * Sends the hold request using a new thread
     * (@link HoldTask)
     */
    public void fetch() {
        // account must be non-null here, or getAuthorizationHeader throws a NullPointerException.
        headers = new HashMap<>();
        headers.put("Authorization", account.getAuthorizationHeader());
        new HoldTask().execute();
    }

    /**
     * An asynchronous task that contains subclass-specific background task
     * that is run once authentication is completed
     */
    private class HoldTask extends AsyncTask<Void,Void,Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            if (getRequestType() == RequestType.ITEMS_HELD_REQUEST) {
                return HoldRequest.this.get(getUrl(), headers);
            } else if (getRequestType() == RequestType.HOLD_REQUEST ||
                    getRequestType() == RequestType.RENEW_REQUEST) {
                // HOLD_REQUEST and RENEW_REQUEST send the same body to "/patrons/me/holds". For
                // holdId "H9" it reads {"fields" :
                // [{"name":"reserveId","value":"H9"},{"name":"ignoreHoldEmail","value":"true"}]}.
                String requestData = "{" +
                        "\"fields\" : [" +
                        "{" +
                        "\"name\":" + "\"reserveId\"," +
                        "\"value\":" + "\"" + holdId + "\"" +
                        "}," +
                        "{" + "\"name\":" + "\"ignoreHoldEmail\"," +
                        "\"value\":" + "\"true\"" +
                        "}" +
                        "]}";

                return HoldRequest.this.post(getUrl(), requestData, headers,
                        "application/json; charset=utf-8");
            } else if (getRequestType() == RequestType.HOLD_CANCEL_REQUEST) {
                return HoldRequest.this.delete(getUrl(), headers);
            }
            // Any other type, including the base class's null, gives listener a null Bundle.
            return null;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            listener.onResponse(HoldRequest.this, result);
        }
    }
}
