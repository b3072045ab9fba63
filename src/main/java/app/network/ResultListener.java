/*
 * Callback that receives the Bundle result of an ApiRequest.
 */
package app.network;

import android.os.Bundle;

import api.request.ApiRequest;

public interface ResultListener {
    void onResult(ApiRequest request, Bundle result);
}
