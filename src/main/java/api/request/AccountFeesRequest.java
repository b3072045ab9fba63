/*
 * Fetches a patron's outstanding account fees. The constructor copies the patron's id and PIN,
 * execute() runs a signed GET on a background task, and the resulting bundle goes to the listener
 * on the main thread.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class AccountFeesRequest extends ApiRequest {
    private String patronId;
    private String pin;

    public AccountFeesRequest(ResultListener callback, Patron patron) {
        super(callback);
        patronId = patron.getPatronId();
        pin = patron.getPin();
    }

    public RequestType getType() {
       return RequestType.ACCOUNT_FEES_REQUEST;
    }

    protected String buildPath() {
        return "/patron/" + this.patronId + "/account/outstanding";
    }

    public void execute() {
        AccountFeesTask task = new AccountFeesTask();
        task.execute();
    }

    private class AccountFeesTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            // The PIN is joined into the signed message, so the signature depends on this patron's
            // PIN.
            return executeGet(fullPath(), null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(self, bundle);
        }
    }
}
