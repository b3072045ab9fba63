/*
 * Loads one page of a patron's reading history in two steps. loadReadingHistory first starts a
 * count request with this object as its listener. onResult then stores the total and starts
 * HistoryTask, which GETs the page and adds totalCount and pageNumber to the Bundle before calling
 * the callback.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import app.account4.Patron;
import app.network.ResultListener;
import util.JsonUtils;

public class ReadingHistoryRequest extends ApiRequest implements ResultListener {

    private int pageNumber;
    private int totalCount;
    private String patronId;
    private String pin;
    /**
     * The whole Patron is kept, because the count request needs it and not only the ID and PIN.
     */
    Patron patron;

    public ReadingHistoryRequest(ResultListener callback, Patron patron, int pageNumber){
        super(callback);
        this.patron = patron;
        this.patronId = patron.getPatronId();
        this.pin = patron.getPin();
        this.pageNumber = pageNumber;
    }

    @Override
    public void onResult(ApiRequest request, Bundle bundle) {
        // Responses of any other type are ignored, so no page is loaded for them.
        if (request.getType() == RequestType.READING_HISTORY_COUNT_REQUEST) {
            String payloadString = bundle.getString("Payload");
            JSONObject jsonObject = JsonUtils.toJsonObject(payloadString);
            // the total count is read from the PAPIErrorCode field of the count response
            totalCount = jsonObject.optInt("PAPIErrorCode");

            // The page fetch starts only after totalCount is set, so onPostExecute always sees the
            // value from this count.
            new HistoryTask().execute();
        }
    }

    @Override
    protected String buildPath() {
        // A pageNumber of 2 gives "...readinghistory?rowsperpage=30&Page=2".
        return "/patron/" + patronId + "/readinghistory?rowsperpage=30&Page=" +
                pageNumber;
    }

    @Override
    public RequestType getType() {
        return RequestType.READING_HISTORY_REQUEST;
    }

    public void loadReadingHistory(){
        ReadingHistoryCountRequest historyCountRequest = new ReadingHistoryCountRequest(this,patron);
        historyCountRequest.loadHistoryCount();
    }

    private class HistoryTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            return executeGet(fullPath(), null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // The caller gets the page, the total and the requested page number in one Bundle.
            result.putInt("totalCount", totalCount);
            result.putInt("pageNumber", pageNumber);
            callback.onResult(self, result);
        }
    }
}
