// Stands in for play-services-wallet's WalletObjectsClient. The wallet app that saves passes is a
// payment service this machine lacks, and no version of the wallet library is served.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps the last request it was asked to save, so a run can print the pass, and answers as the
 * wallet service does for a new pass: the user has to confirm it on the wallet's own screen (see
 * AutoResolveHelper, which stands in for that screen).
 */
public class WalletObjectsClient {
    private static CreateWalletObjectsRequest lastRequest;

    private final Activity activity;
    private final Wallet.WalletOptions options;

    WalletObjectsClient(Activity activity, Wallet.WalletOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<AutoResolvableVoidResult> createWalletObjects(CreateWalletObjectsRequest request) {
        lastRequest = request;
        // The status carries no PendingIntent to start; AutoResolveHelper answers in its place.
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Need to resolve PendingIntent")));
    }

    /**
     * @return the request most recently given to createWalletObjects, or null if none was
     */
    public static CreateWalletObjectsRequest getLastRequest() {
        return lastRequest;
    }
}
