/*
 * Renews one checkout by POSTing an empty body to that checkout's renewal path and passes the
 * bundle, null included, to the listener. A null from sendPost means a token fetch began; its
 * callback in onResponse stores the token and sends the renewal again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import ui.ViewConfig;
import http.BaseRequest;

public class ItemRenewRequest extends LibraryRequest {

    private String checkoutId;

    public ItemRenewRequest(ViewConfig listener, String checkoutId) {
        super(listener);
        this.checkoutId = checkoutId;
    }

    @Override
    public RequestType getRequestType() { return RequestType.ITEM_RENEW; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/checkouts/" + checkoutId + "/renewal";
    }

    public void fetch() {
        new ItemRenewTask().execute();
    }

    private class ItemRenewTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {

            // The empty body is still written, so Content-Length is "0".
            return sendPost(getUrl(), "", null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( ItemRenewRequest.this, resultBundle);
        }
    }
}
