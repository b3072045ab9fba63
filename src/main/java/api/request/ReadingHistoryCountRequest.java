/*
 * Asks for a patron's reading history with a fixed page size and page value. ReadingHistoryRequest
 * starts this request with itself as the callback and takes its total count from the response.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account4.Patron;
import app.network.ResultListener;

public class ReadingHistoryCountRequest extends ApiRequest {

    private String patronId;
    private String pin;

    public ReadingHistoryCountRequest(ResultListener callback, Patron patron){
        super(callback);
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
    }

    @Override
    protected String buildPath() {
        // Unlike the page request, both the rows per page and the page are fixed here and do not
        // depend on any caller value.
        return "/patron/" + patronId + "/readinghistory?rowsperpage=50&Page=-1";
    }

    @Override
    public RequestType getType() {
        return RequestType.READING_HISTORY_COUNT_REQUEST;
    }

    public void loadHistoryCount(){
        new HistoryCountTask().execute();
    }

    private class HistoryCountTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            return executeGet(fullPath(), null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // The result goes back unchanged, so the listener must check getType to tell this
            // response from others.
            callback.onResult(self, result);
        }
    }
}
