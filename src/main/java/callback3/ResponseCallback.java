package callback3;

import android.os.Bundle;

import app.request2.ApiRequest;

/**
 * Callback that a request invokes once its HTTP call has finished.
 */
public interface ResponseCallback {

    // Callback for http request to invoke
    void onResponse(ApiRequest request, Bundle data);
}
