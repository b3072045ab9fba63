package wallet.internal;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import tasks.ResultListener;
import payments.EmptyResult;
import payments.ResultUtils;

/**
 * Turns an error-code callback into a Status delivered to the listener, attaching a resolution
 * intent when one applies.
 */
final class ResolveIntentCallback extends WalletCallbacksAdapter {
    private final ResultListener<EmptyResult> callback;

    public ResolveIntentCallback(ResultListener<EmptyResult> callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorCode(int statusCode, Bundle extraData) {
        // The bundle must be non-null or this call throws.
        PendingIntent intent = (PendingIntent) extraData.getParcelable("com.google.android.gms.wallet.EXTRA_PENDING_INTENT");
        ResultUtils.deliverResult(
                intent != null && statusCode == 6 ?
                        new Status(statusCode, "Need to resolve PendingIntent", intent)
                                : new Status(statusCode),
                new EmptyResult(),
                callback);
    }
}
