/*
 * Fetches a user's active fees. load starts a background task that builds the URL from the
 * credentials' base URL and getPath and sends a GET through BaseRequest.sendGet. The resulting
 * Bundle goes to the callback on the main thread, together with this request.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import app.library.data.UserInfo;
import callback2.ResultCallback;

public class AccountFeesRequest extends BaseRequest {

    private String userId = "";

    public AccountFeesRequest(ResultCallback callback) {
        super(callback);
    }

    public AccountFeesRequest(ResultCallback callback, UserInfo userInfo) {
        this(callback);
        // userInfo must be non-null here; with the one-argument constructor userId stays empty, so
        // the path starts "/users//fees".
        this.userId = userInfo.getUserId();
    }

    public void load() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new FeesTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        String path = "/users/" + this.userId + "/fees?status=ACTIVE";
        if ((inst != null) && (!inst.isEmpty())) {
            // Uses "&" because the path already has a query; e.g. user "u1" and code "ABC" give
            // "/users/u1/fees?status=ACTIVE&inst=ABC".
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.ACCOUNT_FEES_REQUEST;
    }

    // ------------------------------- Inner class FeesTask
    private class FeesTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {

			return sendGet(buildUrl(), null);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {

		    callback.onResult(AccountFeesRequest.this, bundle);
		}
	};
}
