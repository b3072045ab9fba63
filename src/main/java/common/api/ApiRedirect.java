package common.api;

import android.content.Intent;

import com.google.android.gms.common.api.internal.g_2;

/**
 * Redirects by starting an activity from the given client.
 */
final class ApiRedirect extends RedirectListener {

    private final g_2 client;
    private final Intent intent;
    private final int resultCode;

    ApiRedirect(Intent intent, g_2 client, int resultCode) {
        this.intent = intent;
        this.client = client;
        this.resultCode = resultCode;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;

        // A null intent makes this a no-op rather than failing.
        if (intent != null) {
            this.client.startActivityForResult(intent, this.resultCode);
        }
    }
}
