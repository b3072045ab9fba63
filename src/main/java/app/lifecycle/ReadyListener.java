/*
 * Callback that a host gives its loader to receive the delegate.
 */
package app.lifecycle;

public interface ReadyListener<T extends LifecycleCallbacks> {
    void onReady(T delegate);
}
