/*
 * Queued start step that calls the host delegate's onStart; its priority of 5 lets a stop before
 * the delegate is ready remove it.
 */
package app.lifecycle;

final class StartAction implements LifecycleHost.PendingAction {
    private final LifecycleHost host;

    StartAction(LifecycleHost host) {
        this.host = host;
    }

    @Override
    public final int getPriority() {
        return (5);
    }

    @Override
    public final void run(LifecycleCallbacks callbacks) {
        this.host.delegate.onStart();
    }
}
