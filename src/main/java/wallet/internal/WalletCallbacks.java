/*
 * Callback interface that the wallet service calls over Binder; WalletCallbacksBase maps each
 * incoming transaction code to one of these methods, and WalletCallbacksAdapter supplies default
 * bodies.
 */
package wallet.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

import payments.ResultRecord;
import payments.WalletRecord;

/**
 * Methods with an int status are dispatched for codes 1 to 4 and 6, and methods with a Status for
 * codes 7 to 16.
 */
public interface WalletCallbacks extends IInterface {
    /**
     * Codes 1 and 2 deliver the masked and full wallet with a plain int status.
     */
    void onMaskedWallet(int statusCode, MaskedWallet maskedWallet, Bundle extraData);
    void onFullWallet(int statusCode, FullWallet fullWallet, Bundle extraData);
    void onWalletRecordResult(Status status, WalletRecord walletRecord, Bundle extraData);
    void onFlagResult(int statusCode, boolean flag, Bundle extraData);
    void onBooleanResult(Status status, boolean flag, Bundle extraData);
    void onFlagSet(int statusCode, boolean flag, Bundle extraData);
    /**
     * Code 4; ResolveIntentCallback overrides it to complete a Task.
     */
    void onErrorCode(int statusCode, Bundle extraData);
    void onStatusBundle(Status status, Bundle extraData);
    void onStatusResult(Status status, Bundle extraData);
    void onStatusAck(Status status, Bundle extraData);
    void onRecordResult(Status status, ResultRecord resultRecord, Bundle extraData);
    void onBytesResult(Status status, BytesResponse bytesResponse, Bundle extraData);
    void onBytesPayloadResult(Status status, BytesPayload bytesPayload, Bundle extraData);
    void onBytesRequestResult(Status status, BytesRequest bytesRequest, Bundle extraData);
    /**
     * Code 15, whose payload holds strings, ids, views and bytes.
     */
    void onResponseData(Status status, ResponseData responseData, Bundle extraData);
}
