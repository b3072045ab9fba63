package requests;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import app.init.FeatureFlags;
import request.BaseRequest2;
import request.EventListener;

/**
 * Fetches the forms list ({"forms": [{title, url, language}]}) from the address in the "forms"
 * setting, asking for the app's language, and hands the response to the listener as FORMS_LIST.
 */
public class FormsRequest extends BaseRequest2 {

    private String formsUrl;

    public FormsRequest(EventListener listener, String formsUrl) {
        super(listener);
        this.formsUrl = formsUrl;
    }

    @Override
    protected String getEndpoint() {
        // Resolved on every send, so it follows the current init address and property.
        return ContentAddress.resolve(formsUrl);
    }

    @Override
    public EventType getEventType() {
        return EventType.FORMS_LIST;
    }

    /**
     * Each call starts a new task; two calls give two listener callbacks.
     */
    public void execute() {
        (new FetchTask()).execute();
    }

    private class FetchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // quote escapes the language and adds the surrounding quotes, so any language text
            // still gives valid JSON.
            String body = "{\"accesskey\":\"YOUR_ACCESS_KEY\", \"language\":"
                    + JSONObject.quote(FeatureFlags.getLanguage2()) + "}";
            return sendRequest(getEndpoint(), body);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // Runs on the main thread, so the listener may touch the UI.
            listener.onRequestComplete(self, data);
        }
    }
}
