/*
 * Finds patrons by searching field tag "z" with a JSON query POSTed to the patron query endpoint,
 * up to 20 results with their varFields. Non-null bundles go to the listener. A null one means
 * sendPost began a token fetch, whose callback in onResponse stores the token and calls fetch
 * again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import ui.ViewConfig;
import http.BaseRequest;

public class PatronSearchRequest extends LibraryRequest {

    private String searchValue = null;

    public PatronSearchRequest(ViewConfig listener, String searchValue) {

        super(listener);
        this.searchValue = searchValue;
    }

    @Override
    public RequestType getRequestType() { return RequestType.PATRON_EMAIL_SEARCH_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "patrons/query?offset=0&limit=20&fields=default,varFields";
    }

    public void fetch() {
        new PatronSearchTask().execute();
    }

    private class PatronSearchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
            // any search text stays one JSON string.
            String data = "{\"queries\":[{\"target\":{\"record\":{\"type\":\"patron\"},\"field\":{\"tag\":\"z\"}},\"expr\":[{\"op\":\"has\",\"operands\":[" + JSONObject.quote(searchValue) + "]}]}]}";
            return sendPost( getUrl(), data, null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            if (resultBundle != null) {
                listener.onResponse( PatronSearchRequest.this, resultBundle);
            }
        }
    }
}
