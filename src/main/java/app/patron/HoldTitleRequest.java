/*
 * Places a hold for a patron on one item with the HoldTitle service, naming where it will be
 * picked up. sendAsync runs the GET in the background and hands the Bundle to the listener on the
 * main thread.
 */
package app.patron;

import android.os.AsyncTask;
import android.os.Bundle;

import app.patronapi.ResponseListener;

public class HoldTitleRequest extends PatronRequest {
    private String patronId;
    private String pickupLocation;
    private String itemId;

    /**
     * The argument order is item id, then pickup location, which differs from the order the fields
     * are declared in.
     */
    public HoldTitleRequest(ResponseListener listener, String patronId, String itemId,
                            String pickupLocation) {
        super(listener);
        this.patronId = patronId;
        this.itemId = itemId;
        this.pickupLocation = pickupLocation;
    }

    @Override
    protected String getQueryString() {
        // E.g. patron 7, item 9 and location MAIN give
        // "?service=HoldTitle&patron_id=7&item_id=9&pickup_location=MAIN"; values are not encoded.
        return "?service=HoldTitle&patron_id=" + patronId + "&item_id=" + itemId +
                "&pickup_location=" + pickupLocation;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.HOLD_REQUEST;
    }

    private class HoldTitleTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return executeGet(getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    public void sendAsync() {
        HoldTitleTask task = new HoldTitleTask();
        task.execute();
    }

}
