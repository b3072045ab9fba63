/*
 * Callback interface with a reset signal and a text message notification.
 */
package callbacks2;

public interface ItemsCallback {
    void onReset();
    void onMessage(String message);
}
