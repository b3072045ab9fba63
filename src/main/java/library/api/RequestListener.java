package library.api;

import android.os.Bundle;

/**
 * Receives the result Bundle of a finished BaseRequest; its "Payload" string holds the response
 * body.
 */
public interface RequestListener {
    /**
     * request is the one that finished, so one listener can serve several requests.
     */
    void onResponse(BaseRequest request, Bundle response);
}
