/*
 * Pages through a patron's checkout history, 30 entries per page, with an authorized GET; the page
 * number becomes an offset in the query. A token fetch started by sendGet calls back into
 * onResponse, which stores the token and runs fetch again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import model.CopyInfo;
import http.BaseRequest;

public class ReadingHistoryRequest extends LibraryRequest {

    private String patronId = "";
    private int offset;

    public ReadingHistoryRequest(ViewConfig listener) {

        super(listener);
    }

    public ReadingHistoryRequest(ViewConfig listener, CopyInfo copyInfo, int pageNum) {

        this(listener);
        this.patronId= copyInfo.getId();
        // Pages count from 1: page 1 gives offset 0, and page 3 gives (3 - 1) * 30 = 60, while
        // page 0 would give -30. The 30 must match limit=30 in getPath.
        this.offset = (pageNum - 1) * 30;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.READING_HISTORY_REQUEST;
    }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/" + patronId + "/checkouts/history?limit=30&offset=" + offset;
    }

    public void fetch() {
        new ReadingHistoryTask().execute();
    }

    private class ReadingHistoryTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet( getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            // A null result means a token fetch replaced the call; the retry notifies the listener.
            if (resultBundle != null) {
                listener.onResponse( ReadingHistoryRequest.this, resultBundle);
            }
        }
    }
}
