/*
 * Callback for string messages and a separate completion signal.
 */
package app.listeners;

public interface MessageListener {
    public void onMessage(final String result);
    public void onComplete();
}
