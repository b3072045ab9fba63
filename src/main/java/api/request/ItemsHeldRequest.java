/*
 * Fetches every hold request of one patron. The constructor copies the patron's ID and PIN,
 * buildPath puts the ID into the path, and loadHolds runs a background GET with the PIN whose
 * Bundle goes to the callback on the UI thread.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class ItemsHeldRequest extends ApiRequest {

    private String patronId;
    private String pin;

    public ItemsHeldRequest(ResultListener callback, Patron patron){
        super(callback);
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
    }

    @Override
    protected String buildPath() {
        return "/patron/" + patronId + "/holdrequests/all";
    }

    @Override
    public RequestType getType() {
        return RequestType.ITEMS_HELD_REQUEST;
    }

    public void loadHolds(){
        // A new task is made on each call, because an AsyncTask instance can run only once.
        new HoldsTask().execute();
    }

    private class HoldsTask extends AsyncTask<Void, Void, Bundle> {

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
