/*
 * Single-method callback receiving an AuthRequest and a Bundle of data.
 */
package app.listener;

import android.os.Bundle;

import authrequest.AuthRequest;

public interface ResultCallback {

    void onResult(AuthRequest request, Bundle data);

}
