/*
 * Cancels one of a user's requests by sending DELETE to its path with a fixed cancellation reason.
 * load runs sendDelete on a background task and hands the Bundle to the callback with this
 * request. Since sendDelete reads no error body, a rejected cancel arrives with an empty payload.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;

public class CancelHoldRequest extends BaseRequest {

    private String userId;
    private String requestId;


    /**
     * Leaves both ids null, which getPath concatenates as the text "null".
     */
    public CancelHoldRequest(ResultCallback callback) {
        super(callback);
    }

    public CancelHoldRequest(ResultCallback callback, String userId, String requestId) {
        this(callback);

        this.userId = userId;
        this.requestId = requestId;
    }

    public void load() {
        new CancelTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        // E.g. user "u1" and request "r9" give
        // "/users/u1/requests/r9?reason=CancelledAtPatronRequest", followed by "&inst=ABC" when a
        // code is set.
        String path = "/users/" + this.userId + "/requests/" + this.requestId + "?reason=CancelledAtPatronRequest";
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.HOLD_CANCEL_REQUEST;
    }

    // ------------------------------- Inner class CancelTask
    private class CancelTask extends AsyncTask<Void, Void, Bundle> {
		 
		@Override
		protected Bundle doInBackground(Void... params) {

			return sendDelete(buildUrl());
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(CancelHoldRequest.this, bundle);
        }
    }
}
