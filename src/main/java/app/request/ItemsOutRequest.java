/*
 * Lists a user's loans with a GET, asking the server to order them newest loan date first. load
 * runs sendGet on a background task and hands the Bundle to the callback with this request.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;

public class ItemsOutRequest extends BaseRequest {

    private String userId = "";

    public ItemsOutRequest(ResultCallback callback, String userId) {
        super(callback);

        this.userId = userId;
    }

    public void load() {
        new OutTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        // The sort is done server-side by loan_date descending; a set code appends "&inst=ABC"
        // after it.
        String path = "/users/" + this.userId + "/loans?order_by=loan_date&direction=DESC";
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.ITEMS_OUT_REQUEST;
    }

    // ------------------------------- Inner class OutTask
    private class OutTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {

			return sendGet(buildUrl(), null);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {

		    callback.onResult(ItemsOutRequest.this, bundle);
		}
	};
}
