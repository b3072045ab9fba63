package request;

import android.os.AsyncTask;
import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

/**
 * Fetches the library's configuration (theme, menu, providers, ...) that the whole app starts
 * from. The address is the init_url setting; the system property "stacks.init_url" overrides it.
 */
public class InitRequest extends BaseRequest2 {

    public InitRequest(EventListener listener) {
        super(listener);
    }

    @Override
    protected String getEndpoint() {
        return initUrl();
    }

    /**
     * Public so other classes can build addresses on the same service. The property is read on
     * every call, so setting it later changes the next request.
     */
    public static String initUrl() {
        return System.getProperty("stacks.init_url", StacksApp.getInstance().getString(R.string.init_url));
    }

    @Override
    public EventType getEventType() {
        return EventType.INITIALISE;
    }

    /**
     * Each call starts a new task, and the listener hears once per call.
     */
    public void send() {
        (new InitTask()).execute();
    }

    private class InitTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return sendRequest(getEndpoint(), "{\"accesskey\":\"YOUR_ACCESS_KEY\"}");
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // Runs on the main thread, so the listener may touch the UI.
            listener.onRequestComplete(self, data);
        }
    }
}
