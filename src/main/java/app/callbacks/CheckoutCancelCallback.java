package app.callbacks;

import callbacks.SessionCallback;

/**
 * Reports the outcome of returning an e-book checkout; an expired session goes to
 * onSessionTimeout.
 */
public interface CheckoutCancelCallback extends SessionCallback {

    void onReturnSuccess(String message);

    void onReturnError(String message);
}
