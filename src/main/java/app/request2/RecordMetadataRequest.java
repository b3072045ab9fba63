package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * Requests metadata for a given product id.
 */
public class RecordMetadataRequest extends ApiRequest implements ResponseCallback {
    String productId;
    private HashMap<String, String> headers;

    public RecordMetadataRequest(ResponseCallback listener, String productId) {
        super(listener);
        this.productId = productId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.RECORD_METADATA_REQUEST;
    }

    @Override
    public void onResponse(ApiRequest request, Bundle responseBundle) {
        // Ok, we are authenticated, so store the token and fetch again
        if (request.getRequestType() == RequestType.OATH_REQUEST) {
            try {
                // A failed parse leaves no valid patron, so the listener is told instead of fetching again.
                LibrarySession.setAppToken(new AuthToken(responseBundle));
            } catch (Exception ex) {
            }

            if ((LibrarySession.getAppToken() == null) || LibrarySession.getAppToken().isExpired()) {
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
        // the path for the metadata
        return "/" + LibrarySession.getCollectionToken() + "/products/" + productId + "/metadata";
    }

    /**
     * Sends the metadata request using a new thread
     * (@link RecordMetadataTask)
     */
    public void fetch() {
        // Not logged in, or auth expired
        if ((LibrarySession.getAppToken() == null) || LibrarySession.getAppToken().isExpired()) {
            // The token request calls back into onResponse, which retries this fetch.
            new OathRequest(this).fetch();
        } else {
            // Headers are captured before the task starts.
            headers = new HashMap<>();
            headers.put("Authorization", LibrarySession.getAppToken().getAuthorizationHeader());
            new RecordMetadataTask().execute();
        }
    }

    /**
     * An asynchronous task that contains subclass-specific background task
     * that is run once authentication is completed
     */
    private class RecordMetadataTask extends AsyncTask<Void,Void,Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            return RecordMetadataRequest.this.get(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // self gives listeners the RECORD_METADATA_REQUEST type.
            listener.onResponse(self, result);
        }
    }
}
