/*
 * Stores the loaded delegate on the host, replays queued actions in queue order, then clears the
 * queue and drops the saved bundle.
 */
package app.lifecycle;

final class DelegateReadyListener implements ReadyListener {
    private final LifecycleHost host;

    DelegateReadyListener(LifecycleHost lifecycleHost) {
        this.host = lifecycleHost;
    }

    @Override
    public final void onReady(LifecycleCallbacks lifecycleCallbacks) {
        // This must be set first because each action calls host.delegate rather than its argument.
        this.host.delegate = lifecycleCallbacks;
        for (Object action : this.host.pendingActions) {
            ((LifecycleHost.PendingAction) action).run(this.host.delegate);
        }
        this.host.pendingActions.clear();
        this.host.savedState = null;
    }
}
