package app.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ConnectionErrorMessages;

import java.util.LinkedList;

/**
 * Forwards lifecycle calls to a delegate that loads asynchronously. Calls made before it is ready
 * are queued and replayed in order.
 */
public abstract class LifecycleHost<T extends LifecycleCallbacks> {
    T delegate;
    Bundle savedState;

    /**
     * This is used to hold the callbacks until the delegate is ready. This is done as a linked
     * list so the order of callbacks are retained.
     */
    LinkedList<PendingAction> pendingActions;

    /**
     * Starts loading the delegate; the listener is told once it is ready.
     */
    protected abstract void startLoading(ReadyListener<T> listener);

    /**
     * @return The delegate or null if it's not ready
     */
    public T getDelegate() { return(delegate); }

    /**
     * Runs the create call on the delegate, or queues it together with the bundle until the
     * delegate is ready.
     */
    public void create(Bundle bundle) {
        queueAction(bundle, new CreateAction(this, bundle));
    }

    /**
     * This method begins the startup process for the view, queueing it until the delegate is
     * ready.
     */
    public void start() {
        queueAction(null, new StartAction(this));
    }

    /**
     * This is called when the app is sent to the background for some reason.
     */
    public void pause() {
        if (delegate != null) {
            delegate.onPause();
        } else {
            // Before the delegate is ready, a pause drops queued actions with priority 1 or higher
            // from the tail, so both pending start and create actions are discarded.
            trimActions(1);
        }
    }

    /**
     * This is called when the device reports it has low memory while the application is running.
     */
    public void lowMemory() {
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    /**
     * This is called when the fragment is about to be stopped.
     */
    public void stop() {
        if (delegate != null) {
            delegate.onStop();
        } else {
            // A stop drops only the queued start actions (priority 5), so a pending create still
            // runs later.
            trimActions(5);
        }
    }


    public static void showPlayServicesError(FrameLayout container) {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        final Context activity = container.getContext();

        int errorCode = api.isGooglePlayServicesAvailable(activity);
        String errorString = ConnectionErrorMessages.getErrorMessage(activity, errorCode);
        String actionString = ConnectionErrorMessages.getErrorDialogButtonMessage(activity, errorCode);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(layout);

        TextView error = new TextView(container.getContext());
        error.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        error.setText(errorString);
        layout.addView(error);


        // The retry button is added only when Play Services offers a way to resolve the error.
        Intent intent = api.getErrorResolutionIntent(activity, errorCode, null);
        if (intent != null) {
            Button button = new Button(activity);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(actionString);
            layout.addView(button);
            button.setOnClickListener(new PlayServicesClickListener(activity, intent));
        }


    }


    interface PendingAction {
        int getPriority();
        void run(LifecycleCallbacks delegate);
    }

    private final ReadyListener<T> readyListener = new DelegateReadyListener(this);

    /**
     * This removes queued actions from the end of the queue as long as their priority is at or
     * above the given one.
     */
    private void trimActions(int startingPriority) {
        // Removes from the end only, stopping at the first lower-priority action, so older actions
        // ahead of it are kept.
        while(pendingActions.isEmpty() == false) {
            if (pendingActions.getLast().getPriority() >= startingPriority) {
                pendingActions.removeLast();
            } else {
                break;
            }
        }
    }

    /**
     * Runs the action at once when the delegate exists. Otherwise it queues the action, merges the
     * bundle into savedState, and asks the subclass to start loading.
     */
    private final void queueAction(Bundle bundle, PendingAction action) {
        if (this.delegate != null) {
            action.run(delegate);
        } else {
            if (pendingActions == null) {
                pendingActions = new LinkedList<>();
            }
            pendingActions.add(action);
            if (bundle != null) {
                if (this.savedState == null) {
                    // A copy is stored so later changes to the caller's bundle do not reach the
                    // saved state; later bundles are merged over it.
                    this.savedState = (Bundle)bundle.clone();
                } else {
                    this.savedState.putAll(bundle);
                }
            }

            // Called every time an action is queued, so startLoading may run more than once before
            // the delegate is ready.
            startLoading(readyListener);
        }
    }



}
