package common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Adds navigation to another screen.
 */
public abstract class RedirectListener implements DialogInterface.OnClickListener {

    /**
     * Constructs {@link RedirectListener} for an {@link Activity}.
     *
     * @param activity Calling activity.
     * @param intent Resolve intent.
     * @param requestCode Request code.
     * @return Configured instance.
     */
    public static RedirectListener createForActivity(Activity activity, Intent intent, int requestCode) {
        return new ActivityRedirect(intent, activity, requestCode);
    }

    /**
     * Constructs {@link RedirectListener} for {@link LifecycleFragment}.
     *
     * @param client Calling client.
     * @param intent Resolve intent.
     * @param requestCode Not used; the request code is always 2.
     * @return Configured instance.
     */
    public static RedirectListener createForApi(LifecycleFragment client, Intent intent, int requestCode) {
        // The requestCode argument is ignored; the API path always uses request code 2.
        return new ApiRedirect(intent, client, 2);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing target activity is logged rather than thrown, and the finally block dismisses
        // the dialog either way.
        try {
            start();
        } catch (ActivityNotFoundException ex) {
            Log.e("DialogRedirect", "Failed to start resolution intent", ex);
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * Implementations start the redirect; the dialog is dismissed afterwards regardless of the
     * outcome.
     */
    protected abstract void start();
}
