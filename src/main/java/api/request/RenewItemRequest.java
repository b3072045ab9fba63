/*
 * Renews one checked-out item. It sends a PUT with a fixed XML action body to the path of that
 * item under the patron, with the PIN, and gives the response Bundle to the callback.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class RenewItemRequest extends ApiRequest {

    private String patronId;
    private String pin;
    private String itemId;

    public RenewItemRequest(ResultListener callback, Patron patron, String itemId){
        super(callback);
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
        this.itemId = itemId;
    }

    @Override
    protected String buildPath() {
        // Only this path names the item, since the body is the same for every renewal.
        return "/patron/" + patronId + "/itemsout/" + itemId;
    }

    @Override
    public RequestType getType() {
        return RequestType.ITEM_RENEW_REQUEST;
    }

    public void renew(){
        new RenewTask().execute();
    }

    private class RenewTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            // All three logon IDs are filled with "1" and override errors are set to be ignored.
            // No field depends on the patron or the item.
            String body = String.format(
                "<ItemsOutActionData><Action>renew</Action><LogonBranchID>%s</LogonBranchID><LogonUserID>%s</LogonUserID><LogonWorkstationID>%s</LogonWorkstationID><RenewData><IgnoreOverrideErrors>true</IgnoreOverrideErrors></RenewData></ItemsOutActionData>",
                "1", "1", "1");
            return executePut(fullPath(), body, null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            callback.onResult(self, result);
        }
    }
}
