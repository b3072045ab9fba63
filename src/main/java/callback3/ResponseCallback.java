package callback3;

import android.os.Bundle;

import app.request2.ApiRequest;
import request.BaseRequest;

/**
 * Callback that a request invokes once its HTTP call has finished. The e-book requests
 * (app.request2.ApiRequest) and the Sirsi requests (request.BaseRequest) both report here; a
 * listener overrides the methods of the requests it sends.
 */
public interface ResponseCallback {

    // Callback for http request to invoke
    default void onResponse(ApiRequest request, Bundle data) {
    }

    /**
     * A Sirsi request's raw answer, under the "Payload" key.
     */
    default void onResponse(BaseRequest request, Bundle data) {
    }

    /**
     * A Sirsi search's parsed result; null when the search failed.
     */
    default void onResult(BaseRequest request, Object data) {
    }
}
