/*
 * Renews one loan by POSTing an empty body to the loan path with op=renew. load runs sendPost on a
 * background task and passes the Bundle to the callback with this request. For a status of 400 or
 * above, the Bundle holds the error body.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import app.account.AccountManager;
import callback2.ResultCallback;

public class RenewRequest extends BaseRequest {

    private String userId;
    private String loanId;

    /**
     * Leaves userId and loanId null, which getPath concatenates as the text "null".
     */
    public RenewRequest(ResultCallback callback) {
        super(callback);
    }

    public RenewRequest(ResultCallback callback, String userId, String loanId) {
        this(callback);
        this.userId = userId;
        this.loanId = loanId;
    }

    public void load() {
        new RenewTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        // E.g. user "u1" and loan "l7" give "/users/u1/loans/l7?op=renew&inst=ABC" when a code is
        // set.
        String path = "/users/" + this.userId + "/loans/" + this.loanId + "?op=renew";
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.ITEM_RENEW;
    }

    // ------------------------------- Inner class RenewTask
    private class RenewTask extends AsyncTask<Void, Void, Bundle> {
		 
		@Override
		protected Bundle doInBackground(Void... params) {

		    // An empty map adds no headers, so only sendPost's own headers are sent.
		    Map<String, String> headers = new LinkedHashMap<String, String>();

			return sendPost(buildUrl(), "", headers);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(RenewRequest.this, bundle);
        }
    }

}
