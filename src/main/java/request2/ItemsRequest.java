/*
 * Fetches non-deleted, non-suppressed items by id in a single GET and gives non-null results to
 * the listener. A null from sendGet means a token fetch took over. onResponse then stores the
 * token and fetches again, and that second run reaches the listener.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import ui.ViewConfig;
import http.BaseRequest;

public class ItemsRequest extends LibraryRequest {

    private String itemIds = "";

    public ItemsRequest(ViewConfig listener) {

        super(listener);
    }

    public ItemsRequest(ViewConfig listener, ArrayList<String> items) {
        this(listener);
        // Item ids are comma-joined, e.g. ["5","6"] becomes "5,6"; an empty list fails at get(0)
        // with IndexOutOfBoundsException.
        itemIds = items.get(0);
        int i = 1;
        while (i < items.size()) {
            itemIds += "," + items.get(i);
            i += 1;
        }
    }

    @Override
    public RequestType getRequestType() { return RequestType.GET_ITEMS; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "items/?deleted=false&suppressed=false&id=" + itemIds;
    }

    public void fetch() {
        new ItemsTask().execute();
    }

    private class ItemsTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendGet( getUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            if (resultBundle != null) {
                listener.onResponse( ItemsRequest.this, resultBundle);
            }
        }
    }
}
