/*
 * Loads one patron record, either by id or by barcode lookup, through an authorized GET and
 * forwards the result bundle to the listener. A token fetch triggered inside sendGet reports back
 * to onResponse, which keeps the new token and reruns fetch.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import http.BaseRequest;

public class AccountInfoRequest extends LibraryRequest {

    private String patronId = null;
    private String barcode = null;

    public AccountInfoRequest(ViewConfig listener, String patronId) {

        super(listener);
        this.patronId = patronId;
    }

    public AccountInfoRequest(ViewConfig listener, String patronId, String barcode) {

        super(listener);
        this.patronId = patronId;
        this.barcode = barcode;
    }
    @Override
    public RequestType getRequestType() { return RequestType.ACCOUNT_INFO_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        // A non-null patronId wins even when a barcode is also given; with patronId null the path
        // is "patrons/find?barcode=" plus the barcode, e.g. "patrons/find?barcode=123".
        return patronId != null ? "patrons/" + patronId : "patrons/find?barcode=" + barcode;
    }

    public void fetch() {
        new AccountInfoTask().execute();
    }

    private class AccountInfoTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet( getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( AccountInfoRequest.this, resultBundle);
        }
    }
}
