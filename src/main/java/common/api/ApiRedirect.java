/*
 * Launches a stored intent for a result through a LifecycleFragment when start is called.
 * Instances built by RedirectListener.createForApi always use request code 2.
 */
package common.api;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Redirects by starting an activity from the given client.
 */
final class ApiRedirect extends RedirectListener {

    private final LifecycleFragment client;
    private final Intent intent;
    private final int requestCode;

    ApiRedirect(Intent intent, LifecycleFragment client, int requestCode) {
        this.intent = intent;
        this.client = client;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;

        // With a null intent nothing is launched, and onClick still dismisses the dialog.
        if (intent != null) {
            this.client.startActivityForResult(intent, this.requestCode);
        }
    }
}
