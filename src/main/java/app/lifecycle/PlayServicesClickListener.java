package app.lifecycle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Starts the Play services resolution intent when the retry button is tapped. A missing target
 * activity is logged rather than thrown.
 */
final class PlayServicesClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent intent;

    PlayServicesClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Only a missing target activity is caught. Any other failure reaches the click
            // dispatch.
            this.context.startActivity(this.intent);
        } catch (ActivityNotFoundException ex) {
            Log.e("LifecycleHost", "Failed to start resolution intent", ex);
        }
    }
}
