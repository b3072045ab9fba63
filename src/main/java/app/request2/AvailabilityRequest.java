package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * Requests availability information for a given product id.
 */
public class AvailabilityRequest extends ApiRequest implements ResponseCallback {
    String productId;
    private HashMap<String, String> headers;

    public AvailabilityRequest(ResponseCallback listener, String productId) {
        super(listener);
        this.productId = productId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.AVAILABILITY_REQUEST;
    }

    /**
     * Only token responses trigger a retry; any other callback is ignored.
     */
    @Override
    public void onResponse(ApiRequest request, Bundle responseBundle) {
        // Ok, we are authenticated, so store the token and fetch again
        if (request.getRequestType() == RequestType.OATH_REQUEST) {
            try {
                // If the token cannot be built the response is passed on to the listener
                // instead of fetching again.
                LibrarySession.setAppToken(new AuthToken(responseBundle));
            } catch (Exception ex) {
                listener.onResponse(this, responseBundle);
                return;
            }

            fetch();
        }
    }

    @Override
    protected String getBaseUrl() {
        return LibrarySession.getProviderCredentials().getDiscoveryUrl();
    }

    @Override
    protected String getPath() {
        // the path for the availability info
        return "/" + LibrarySession.getCollectionToken() + "/products/" + productId + "/availability";
    }

    /**
     * Sends the availability request using a new thread
     * (@link AvailabilityTask)
     */
    public void fetch() {
        // Not logged in, or auth expired
        if ((LibrarySession.getAppToken() == null) || LibrarySession.getAppToken().isExpired()) {
            // This object is the OathRequest's listener, so onResponse resumes the fetch once a
            // token arrives.
            new OathRequest(this).fetch();
        } else {
            // Headers are built on the calling thread before the task starts, using the token
            // current at that moment.
            headers = new HashMap<>();
            headers.put("Authorization", LibrarySession.getAppToken().getAuthorizationHeader());
            new AvailabilityTask().execute();
        }
    }

    /**
     * An asynchronous task that contains subclass-specific background task
     * that is run once authentication is completed.
     */
    private class AvailabilityTask extends AsyncTask<Void,Void,Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            return AvailabilityRequest.this.get(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // Passes self so the listener sees AVAILABILITY_REQUEST.
            listener.onResponse(self, result);
        }
    }
}
