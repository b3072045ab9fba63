/*
 * Receives a request's result data together with the request that produced it.
 */
package callback2;

import android.os.Bundle;

import app.request.BaseRequest;

public interface ResultCallback {
    void onResult(BaseRequest source, Bundle data);
}
