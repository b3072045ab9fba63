package requests;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import app.init.FeatureFlags;
import request.BaseRequest2;
import request.EventListener;

/**
 * Fetches the rooms list ({"rooms": [{title, group, url, type, id, language}]}) from the address
 * in the "rooms" setting, asking for the app's language, and hands the response to the listener
 * as ROOMS_LIST.
 */
public class SearchRequest extends BaseRequest2 {

    private String roomsUrl;

    public SearchRequest(EventListener listener, String roomsUrl) {
        super(listener);
        this.roomsUrl = roomsUrl;
    }

    @Override
    protected String getEndpoint() {
        // Resolved each time it is sent, so a changed init address or system property takes effect
        // on the next call.
        return ContentAddress.resolve(roomsUrl);
    }

    @Override
    public EventType getEventType() {
        return EventType.ROOMS_LIST;
    }

    /**
     * A new task runs per call, and each one reports to the listener separately.
     */
    public void execute() {
        (new FetchTask()).execute();
    }

    private class FetchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The language goes through quote, so characters such as quotes or backslashes cannot
            // break the JSON body.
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
