/*
 * Fetches a patron's fines with an authorized GET and hands the result bundle to the listener.
 * fetch starts a background task whose sendGet may return null after starting a token fetch. The
 * token callback then lands in onResponse, which stores the token and calls fetch again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import model.CopyInfo;
import http.BaseRequest;

public class AccountFeesRequest extends LibraryRequest {

    private String patronId = "";

    public AccountFeesRequest(ViewConfig listener) {
        super(listener);
    }

    /**
     * The CopyInfo's id serves as the patron id; the one-argument constructor leaves it empty, so
     * the path becomes "patrons//fines".
     */
    public AccountFeesRequest(ViewConfig listener, CopyInfo copyInfo) {
        this(listener);
        patronId = copyInfo.getId();
    }

    @Override
    public RequestType getRequestType() { return RequestType.ACCOUNT_FEES_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/" + patronId + "/fines";
    }


    public void fetch() {
        new AccountFeesTask().execute();
    }

    private class AccountFeesTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( AccountFeesRequest.this, resultBundle);
        }
    }
}
