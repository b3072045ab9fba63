/*
 * Callback interface that delivers a message string or a dismissal signal.
 */
package app.callbacks;

public interface LoginCallback {

    void onMessage(String message);

    void onDismiss();
}
