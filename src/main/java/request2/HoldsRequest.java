/*
 * Fetches the holds a patron has placed, via an authorized GET on the patron's holds path, and
 * hands each result bundle to the listener, null included. When sendGet has to start a token
 * fetch, onResponse later stores the token and calls fetch again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import model.CopyInfo;
import http.BaseRequest;

public class HoldsRequest extends LibraryRequest {

    private String patronId = "";

    public HoldsRequest(ViewConfig listener) {

        super(listener);
    }

    public HoldsRequest(ViewConfig listener, CopyInfo copyInfo) {
        this(listener);
        // CopyInfo's id is taken as the patron id; without it the path reads "patrons//holds".
        patronId = copyInfo.getId();
    }

    @Override
    public RequestType getRequestType() { return RequestType.ITEMS_HELD_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/" + patronId + "/holds";
    }

    public void fetch() {
        new HoldsTask().execute();
    }

    private class HoldsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( HoldsRequest.this, resultBundle);
        }
    }
}
