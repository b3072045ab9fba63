/*
 * Single-method callback that hands back an ApiRequest together with a response Bundle.
 */
package callback;

import android.os.Bundle;

import app.api.ApiRequest;

public interface BundleCallback {
    void onComplete(ApiRequest request, Bundle response);
}
