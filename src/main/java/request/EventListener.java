package request;

import android.os.Bundle;

/**
 * Told when a request has finished; the request says what kind it was (getEventType) and the
 * bundle holds the response text under "Payload", null when no response came.
 */
public interface EventListener {
    /**
     * Called from the requests' onPostExecute, so always on the main thread.
     */
    void onRequestComplete(BaseRequest2 request, Bundle data);
}
