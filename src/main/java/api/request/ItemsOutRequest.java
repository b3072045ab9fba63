/*
 * Fetches every item a patron has checked out, in the same way as the holds request but under the
 * itemsout path.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class ItemsOutRequest extends ApiRequest {

    private String patronId;
    private String pin;

    public ItemsOutRequest(ResultListener callback, Patron patron){
        super(callback);
        // ID and PIN are read once here, so later changes to the Patron do not reach a built
        // request.
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
    }

    @Override
    protected String buildPath() {
        return "/patron/" + patronId + "/itemsout/all";
    }

    @Override
    public RequestType getType() {
        return RequestType.ITEMS_OUT_REQUEST;
    }

    public void loadItemsOut(){
        // Each call runs a fresh task, so loading can be repeated.
        new ItemsOutTask().execute();
    }

    private class ItemsOutTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            return executeGet(fullPath(), null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            callback.onResult(self, result);
        }
    }

}
