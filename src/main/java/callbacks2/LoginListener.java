/*
 * Login callback receiving warning messages and a cancellation signal.
 */
package callbacks2;

public interface LoginListener {
    void onWarning(String message);
    void onCancel();
}
