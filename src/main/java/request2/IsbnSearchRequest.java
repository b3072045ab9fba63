/*
 * Searches bib records by ISBN with a JSON query POSTed to the bib query endpoint, limited to 50
 * hits. The query text is built once in the constructor. fetch first checks for a stored token and
 * otherwise starts a token fetch; its callback in onResponse stores the token and calls fetch
 * again.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;

import ui.ViewConfig;
import app.account5.AccountController;
import http.BaseRequest;

public class IsbnSearchRequest extends LibraryRequest {

    private String query = null;

    public IsbnSearchRequest(ViewConfig listener, List<String> isbns) {
        super(listener);
        query = buildQuery(isbns);
    }

    private String buildQuery(List<String> isbns) {

        // Each ISBN becomes a "has" test on field tag "i", joined by "or". For ["A","B"] the expr
        // is [{"op":"has","operands":["A"]},"or",{"op":"has","operands":["B"]}], and an empty list
        // gives an empty expr array.
        String qry = "{\"queries\":[{\"target\":{\"record\":{\"type\":\"bib\"},\"field\":{\"tag\":\"i\"}},\"expr\":[";

        for (int i = 0; i < isbns.size(); ++i) {
            qry += "{\"op\":\"has\",\"operands\":[\"" + isbns.get(i) + "\"]}";
            if (i < isbns.size() - 1) {
                qry += ",\"or\",";
            }
        }

        return qry + "]}]}";
    }

    @Override
    public RequestType getRequestType() { return RequestType.ISBNS_RECORDS_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        fetch();
    }

    @Override
    protected String getPath() {
        return "bibs/query?limit=50&offset=0";
    }

    public void fetch() {
        if (AccountController.getAuthListener() != null) {
            new IsbnSearchTask().execute();
        } else {
            reauthenticate();
        }
    }

    private class IsbnSearchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendPost(getUrl(), query, null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            listener.onResponse( IsbnSearchRequest.this, resultBundle);
        }
    }
}
