/*
 * Queued create step that, once run, hands the stored bundle to the host delegate's onCreate,
 * ignoring the callbacks argument it receives.
 */
package app.lifecycle;

import android.os.Bundle;

final class CreateAction implements LifecycleHost.PendingAction {
    private final LifecycleHost host;
    private final Bundle bundle;

    CreateAction(LifecycleHost host, Bundle bundle) {
        this.host = host;
        this.bundle = bundle;
    }

    @Override
    public final int getPriority() {
        // Priority 1 means a pause before the delegate is ready trims this step along with any
        // start steps after it.
        return (1);
    }

    @Override
    public final void run(LifecycleCallbacks callbacks) {
        this.host.delegate.onCreate(this.bundle);
    }
}
