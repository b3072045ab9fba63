package app.callbacks;

import callbacks.BaseCallback;

/**
 * Save and delete both receive only the checkout id.
 */
public interface CheckoutCancelCallback extends BaseCallback {

    void onSave(String checkoutId);

    void onDelete(String checkoutId);
}
