/*
 * Places a hold for a user. getPath targets the user's requests by item id or, failing that, by
 * mms id. The background task posts a JSON body naming the pickup library and passes sendPost's
 * Bundle to the callback with this request. Any exception while building or sending yields an
 * empty Bundle with no payload entry.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import app.account.AccountManager;
import app.init.BranchLookup;
import callback2.ResultCallback;

public class HoldRequest extends BaseRequest {

    public String userId;
    private String mmsId;
    private String itemPid;
    private String pickupLibrary;

    /**
     * Private so that every instance receives all four values through the public constructor.
     */
    private HoldRequest(ResultCallback callback) {
        super(callback);
    }

    public HoldRequest(ResultCallback callback, String userId, String mmsId, String itemPid, String pickupLibrary) {
        this(callback);
        
        this.userId = userId;
        this.mmsId = mmsId;
        this.itemPid = itemPid;
        this.pickupLibrary = pickupLibrary;
    }

    public void load() {
        new HoldRequest.HoldTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        String path = "/users/" + this.userId + "/requests?";
        // A non-empty itemPid takes precedence over mmsId; e.g. itemPid "" with mmsId "m1" and
        // code "ABC" gives "/users/u1/requests?mms_id=m1&inst=ABC".
        if ((this.itemPid != null) && (!this.itemPid.isEmpty()))
            path = path + "item_pid=" + this.itemPid;
        else
            path = path + "mms_id=" + this.mmsId;
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.HOLD_REQUEST;
    }

    // ------------------------------- Inner class HoldTask
    private class HoldTask extends AsyncTask<Void, Void, Bundle> {
		 
		@Override
		protected Bundle doInBackground(Void... params) {

		    // Starts empty so that the callback still gets a non-null Bundle, without the payload
		    // key, when anything below throws.
		    Bundle bundle = new Bundle();

            try {
                JSONObject json = new JSONObject();

                json.put("request_type", "HOLD");
                // pickup_location holds what BranchLookup.getAccountName maps pickupLibrary to,
                // while pickup_location_library carries the raw pickupLibrary value.
                json.put("pickup_location", BranchLookup.getAccountName(pickupLibrary));
                json.put("pickup_location_type", "LIBRARY");
                json.put("pickup_location_library", pickupLibrary);
                String jsonStr = json.toString();

                bundle = sendPost(buildUrl(), jsonStr, null);

            } catch (Exception e) {
            }

            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(HoldRequest.this, bundle);
        }
    }
}
