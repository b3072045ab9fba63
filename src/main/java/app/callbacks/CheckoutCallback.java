package app.callbacks;

import callbacks.BaseCallback;

/**
 * Both methods identify the checkout only by its id string.
 */
public interface CheckoutCallback extends BaseCallback {

    void onSelect(String checkoutId);

    void onRemove(String checkoutId);
}
