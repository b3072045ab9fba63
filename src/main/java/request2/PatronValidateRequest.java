/*
 * Checks a patron's barcode and PIN by POSTing them as JSON to the validate path, reported under
 * the login request type. validate plays the role fetch has elsewhere: the token callback in
 * onResponse stores the token and calls validate again. Only non-null bundles reach the listener.
 */
package request2;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import ui.ViewConfig;
import http.BaseRequest;

public class PatronValidateRequest extends LibraryRequest {

    private String barcode;
    private String pin;

    public PatronValidateRequest(ViewConfig listener, String barcode, String pin) {

        super(listener);
        this.barcode = barcode;
        this.pin = pin;
    }

    @Override
    public RequestType getRequestType() { return RequestType.LOGIN_REQUEST; }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        super.onResponse(request, bundle);
        validate();
    }

    @Override
    protected String getPath() {
        return "patrons/validate";
    }

    public void validate() {
        new ValidateTask().execute();
    }

    private class ValidateTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // Both values pass through JSONObject.quote, which adds the quotes and escapes special
            // characters, e.g. {"barcode":"123","pin":"4567"}.
            String data = "{\"barcode\":" + JSONObject.quote(barcode) + ",\"pin\":" + JSONObject.quote(pin) + "}";
            return sendPost( getUrl(), data, null);
        }

        @Override
        protected void onPostExecute(Bundle resultBundle) {

            if (resultBundle != null) {
                listener.onResponse( PatronValidateRequest.this, resultBundle);
            }
        }
    }
}
