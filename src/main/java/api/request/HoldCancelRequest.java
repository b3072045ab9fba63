/*
 * Cancels one of a patron's hold requests. The constructor copies the patron id and PIN, execute()
 * sends a signed PUT with an empty body on a background task, and the response bundle goes to the
 * listener on the main thread.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class HoldCancelRequest extends ApiRequest
{
    private String patronId;
    private String pin;
    private String holdRequestId;

    public HoldCancelRequest(
        ResultListener callback,
        Patron patron,
        String holdRequestId)
    {
        super(callback);
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
        this.holdRequestId = holdRequestId;
    }

    public RequestType getType()
    {
       return RequestType.HOLD_CANCEL_REQUEST;
    }

    protected String buildPath()
    {
        final String polarisId = "1";
        final String processById = "1";
        // The query values are fixed, e.g. patron 42 and hold 7 give
        // /patron/42/holdrequests/7/cancelled?wsid=1&userid=1. The query string is part of the
        // path that gets signed.
        return "/patron/" + this.patronId + "/holdrequests/" +
            this.holdRequestId + "/cancelled" + "?wsid=" + polarisId +
            "&userid=" + processById;
    }

    public void execute()
    {
        CancelHoldTask task = new CancelHoldTask();
        task.execute();
    }

    private class CancelHoldTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            String xmlPutData = "";
            return executePut(fullPath(), xmlPutData, null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(self, bundle);
        }
    }
}
