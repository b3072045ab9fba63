package app.callbacks;

import callbacks.SessionCallback;

/**
 * Reports the outcome of an e-book checkout; an expired session goes to onSessionTimeout.
 */
public interface CheckoutCallback extends SessionCallback {

    void onCheckoutSuccess(String message);

    void onCheckoutError(String message);
}
