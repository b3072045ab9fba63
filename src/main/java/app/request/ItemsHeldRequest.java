/*
 * Lists a user's active hold requests with a GET. load runs sendGet on a background task and
 * passes the Bundle to the callback with this request.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;

public class ItemsHeldRequest extends BaseRequest {

    private String userId;


    /**
     * Leaves userId null, which getPath concatenates as the text "null".
     */
    public ItemsHeldRequest(ResultCallback callback) {
        super(callback);
    }

    public ItemsHeldRequest(ResultCallback callback, String userId) {
        this(callback);
        this.userId = userId;
    }

    public void load() {
        new HeldTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        // Filters to active HOLD requests; a set institution code follows with "&", e.g.
        // "...request_type=HOLD&inst=ABC".
        String path = "/users/" + this.userId + "/requests?status=active&request_type=HOLD";
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.ITEMS_HELD_REQUEST;
    }

    // ------------------------------- Inner class HeldTask
    private class HeldTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {

			return sendGet(buildUrl(), null);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {

		    callback.onResult(ItemsHeldRequest.this, bundle);
		}
	};
}
