/*
 * Starts a stored intent for a result from the given activity, with the stored request code, when
 * RedirectListener.onClick calls start.
 */
package common.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Enables redirecting to an activity.
 */
final class ActivityRedirect extends RedirectListener {

    private final Activity activity;
    private final Intent intent;
    private final int requestCode;

    ActivityRedirect(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;

        // With a null intent, start does nothing, and onClick still dismisses the dialog.
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
