/*
 * Fetches one user's record with a GET. load runs sendGet on a background task and passes the
 * resulting Bundle to the callback along with this request, so a shared callback can dispatch on
 * getType.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;

public class AccountInfoRequest extends BaseRequest {

    private String userId = "";

    public AccountInfoRequest(ResultCallback callback, String userId) {
        super(callback);

        this.userId = userId;
    }

    public void load() {
        new InfoTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        String path = "/users/" + this.userId;
        if ((inst != null) && (!inst.isEmpty())) {
            // Uses "?" because the bare user path carries no query yet, unlike the other user
            // requests; e.g. "/users/u1?inst=ABC".
            path = path + "?" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.ACCOUNT_INFO_REQUEST;
    }

    // ------------------------------- Inner class InfoTask
    private class InfoTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {

			return sendGet(buildUrl(), null);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {

		    callback.onResult(AccountInfoRequest.this, bundle);
		}
	};
}
