/*
 * Lists the items a patron has checked out via an authorized GET on the patron's checkouts path.
 * Null results, which mean a token fetch was started, are not forwarded. The token callback in
 * onResponse stores the token and calls fetch again, and that run notifies the listener.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import model.CopyInfo;
import http.BaseRequest;

public class CheckoutsRequest extends LibraryRequest {

    private String patronId = "";

    public CheckoutsRequest(ViewConfig listener) {
        super(listener);
    }

    public CheckoutsRequest(ViewConfig listener, CopyInfo copyInfo) {
        this(listener);
        // The CopyInfo id is used as the patron id in the path.
        patronId = copyInfo.getId();
    }

    @Override
    public RequestType getRequestType() { return RequestType.ITEMS_OUT_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/" + patronId + "/checkouts";
    }


    public void fetch() {
        new CheckoutsTask().execute();
    }

    private class CheckoutsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            if (resultBundle != null) {
                listener.onResponse( CheckoutsRequest.this, resultBundle);
            }
        }
    }
}
