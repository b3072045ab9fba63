/*
 * Completes a Task with an AutoResolvableVoidResult when the wallet service reports a status code,
 * and attaches a PendingIntent to the Status when the user must resolve something.
 */
package wallet.internal;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wallet.AutoResolvableVoidResult;

final class ResolveIntentCallback extends WalletCallbacksAdapter {
    private final TaskCompletionSource<AutoResolvableVoidResult> callback;

    public ResolveIntentCallback(TaskCompletionSource<AutoResolvableVoidResult> callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorCode(int statusCode, Bundle extraData) {
        // extraData must be non-null here; the intent itself may be absent.
        PendingIntent intent = (PendingIntent) extraData.getParcelable("com.google.android.gms.wallet.EXTRA_PENDING_INTENT");
        // Code 6 is CommonStatusCodes.RESOLUTION_REQUIRED, and the Status carries the intent only
        // when that code and an intent are both present. For example, code 0 completes the task
        // with the result, while code 6 without an intent fails it with a plain status.
        TaskUtil.setResultOrApiException(
                intent != null && statusCode == 6 ?
                        new Status(statusCode, "Need to resolve PendingIntent", intent)
                                : new Status(statusCode),
                new AutoResolvableVoidResult(),
                callback);
    }
}
