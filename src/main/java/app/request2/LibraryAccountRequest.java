package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.catalog.LibraryConfig;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * A library account request. All operations in the account class occur on a new thread.
 *
 */
public class LibraryAccountRequest extends ApiRequest implements ResponseCallback {
    LibraryConfig library;

    public LibraryAccountRequest(ResponseCallback listener, LibraryConfig library) {
        super(listener);
        this.library = library;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.LIBRARY_ACCOUNT_REQUEST;
    }

    @Override
    public void onResponse(ApiRequest request, Bundle responseBundle) {
        // Ok, we are authenticated, so store the token and fetch again
        if (request.getRequestType() == RequestType.OATH_REQUEST) {
            try {
                LibrarySession.setAppToken(new AuthToken(responseBundle));
            } catch (Exception ex) {
                // No usable token: hand the reply to the listener instead of asking again.
                listener.onResponse(self, responseBundle);
                return;
            }

            fetch();
        }
    }

    @Override
    protected String getBaseUrl() {
        return library.getLibrariesUrl();
    }

    @Override
    protected String getPath() {
        // The library id becomes the whole path below its own base URL.
        return "/" + library.getLibraryId();
    }

    /**
     * Sends the account request using a new thread
     * (@link LibraryAccountTask)
     */
    public void fetch() {
        // Not logged in, or auth expired
        if ( (LibrarySession.getAppToken() == null) || LibrarySession.getAppToken().isExpired()) {
            // This object listens for the token and calls fetch again from onResponse.
            new OathRequest(this).fetch();
        } else {
            new LibraryAccountTask().execute();
        }
    }

    /**
     * An asynchronous task that contains subclass-specific background task
     * that is run once authentication is completed.
     */
    private class LibraryAccountTask extends AsyncTask<Void,Void,Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            HashMap<String, String> headers = new HashMap<>();
            // Read inside the background task, so the patron in place when the task runs is the
            // one used.
            headers.put("Authorization", LibrarySession.getAppToken().getAuthorizationHeader());
            headers.put("User-Agent", "LibraryApp");
            return LibraryAccountRequest.this.get(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // self gives listeners the LIBRARY_ACCOUNT_REQUEST type.
            listener.onResponse(self, result);
        }
    }
}
