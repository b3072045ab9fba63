/*
 * Builds a DordeVia XML request for one ISBN and posts it on an AsyncTask, then hands the result
 * Bundle to the listener given at construction. Each call to fetch starts a new task.
 * doInBackground builds the payload with the current timestamp and the escaped credentials and
 * ISBN, then calls sendRequest. onPostExecute passes the result to the listener.
 */
package dordevia;

import android.os.AsyncTask;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import http.BaseRequest;
import http.RequestListener;

public class ReviewRequest extends BaseRequest {
    String endpointUrl;
    String userId;
    String password;
    String isbn;

    public ReviewRequest(RequestListener listener, String endpointUrl, String isbn, String userId, String password) {
        super(listener);
        this.endpointUrl = endpointUrl;
        this.isbn = isbn;
        this.userId = userId;
        this.password = password;
    }

    private String currentTimestamp() {
        String ISO_FORMAT = "y-MM-dd'T'HH:mm:ss'.0'Z";
        String formatted = new SimpleDateFormat(ISO_FORMAT).format(new Date());
        // SimpleDateFormat writes the zone with Z as, for example, -0500; inserting a colon before
        // the last two characters gives -05:00.
        return formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2, formatted.length());
    }

    // Escapes a value for use in XML text and attribute values
    private static String escapeXml(String value) {
        if (value == null) {
            return "null";
        }
        // The ampersand is replaced first so that the ampersands in the entities added afterwards
        // are not escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void fetch() {
        ReviewRequest.ReviewTask task = new ReviewRequest.ReviewTask();
        task.execute();
    }

    /**
     * Kept as a method so a subclass can send the request to a different endpoint.
     */
    protected String getEndpointUrl() {
        return endpointUrl;
    }

    private class ReviewTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {

            String payload = "<DordeVia xmlns=\"http://DordeVia2.btol.com\" " +
                    "DateTime=\"" + currentTimestamp() + "\">" +
                    "<RequestItems UserID=\""+escapeXml(userId)+"\" Password=\""+escapeXml(password)+"\">" +
                    "<RequestItem>" +
                    "<Key Type=\"ISBN\">"+escapeXml(isbn)+"</Key>" +
                    "<Content>ReviewDetail</Content>" +
                    "</RequestItem>" +
                    "</RequestItems>" +
                    "</DordeVia>";

            return sendRequest(getEndpointUrl(),
                    payload,
                    null,
                    "application/x-www-form-urlencoded");
        }


        @Override
        protected void onPostExecute(Bundle result) {
            // onPostExecute runs on the main thread, so the listener and the callbacks it calls
            // may update views.
            listener.onResponse(self, result);
        }
    }
}
