/*
 * Cancels one hold by sending DELETE to the hold's path and reports the resulting bundle to the
 * listener. If sendDelete first needs a token it returns null, which reaches the listener
 * unchanged. The token callback in onResponse then reruns fetch.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import http.BaseRequest;

public class HoldCancelRequest extends LibraryRequest {

    private String holdId = null;

    public HoldCancelRequest(ViewConfig listener) {
        super(listener);
    }

    public HoldCancelRequest(ViewConfig listener, String holdId) {
        this(listener);
        this.holdId = holdId;
    }

    @Override
    public RequestType getRequestType() { return RequestType.HOLD_CANCEL_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/holds/" + holdId;
    }

    public void fetch() {
        new HoldCancelTask().execute();
    }

    private class HoldCancelTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // sendDelete reads only the success stream, so an error status ends in an empty
            // payload.
            return sendDelete(getUrl());
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( HoldCancelRequest.this, resultBundle);
        }
    }
}
