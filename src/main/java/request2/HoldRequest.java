/*
 * Places a hold for a patron by POSTing a JSON body with the record type, record number and pickup
 * location. The body is built in the background task from the public fields, so they must be set
 * before fetch. A token fetch started by sendPost returns null to the listener and later reruns
 * fetch through onResponse.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import http.BaseRequest;

public class HoldRequest extends LibraryRequest {

    public String recordNumber;
    public String pickupLocation;
    public String recordType;
    public String patronId;

    public static String recordTypeCode = "b";

    public HoldRequest(ViewConfig listener) {
        super(listener);
    }

    public HoldRequest(ViewConfig listener, String recordNumber, String pickUpLocation, String recordType, String patronId) {

        this(listener);
        this.patronId = patronId;
        this.recordType = recordType;
        this.recordNumber = recordNumber;
        this.pickupLocation = pickUpLocation;
    }

    @Override
    public RequestType getRequestType() { return RequestType.HOLD_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {

        return "patrons/" + patronId + "/holds/requests";
    }

    public void fetch() {
        new HoldTask().execute();
    }

    private class HoldTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The record number goes in unquoted as a JSON number, so it must be digits, e.g.
            // {"recordType":"b","recordNumber":123,"pickupLocation":"x"}. The two strings are
            // wrapped in quotes as they stand, so they must not contain quotes or backslashes.
            String data = "{\"recordType\":\"" + recordType + "\",\"recordNumber\":" + recordNumber + ",\"pickupLocation\":\"" + pickupLocation + "\"}";
            return sendPost(getUrl(), data, null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {
            listener.onResponse( HoldRequest.this, resultBundle);
        }
    }

}
