package common.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Enables redirecting to an activity.
 */
final class ActivityRedirect extends RedirectListener {

    private final Activity activity;
    private final Intent intent;
    private final int resultCode;

    ActivityRedirect(Intent intent, Activity activity, int resultCode) {
        this.intent = intent;
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;

        // A null intent makes this a no-op rather than failing.
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.resultCode);
        }
    }
}
