/*
 * Gives every WalletCallbacks method a default body, so a subclass such as ResolveIntentCallback
 * overrides only what it needs. Six methods stay overridable: onMaskedWallet, onFullWallet,
 * onWalletRecordResult, onFlagResult, onBooleanResult and onErrorCode. The other nine are final
 * and empty, so whatever they receive is dropped.
 */
package wallet.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

import payments.ResultRecord;
import payments.WalletRecord;

/**
 * Inherits Binder dispatch from WalletCallbacksBase, so an instance can be passed to requestAction
 * as the callback.
 */
public class WalletCallbacksAdapter extends WalletCallbacksBase {
    @Override
    public void onMaskedWallet(int statusCode, MaskedWallet maskedWallet, Bundle extraData) {

    }
    @Override
    public void onFullWallet(int statusCode, FullWallet fullWallet, Bundle extraData) {

    }
    @Override
    public void onWalletRecordResult(Status status, WalletRecord walletRecord, Bundle extraData) {

    }
    /**
     * Empty but not final; a subclass that overrides it receives code 3 results.
     */
    @Override
    public void onFlagResult(int requestCode, boolean paymentReadiness, Bundle extraData) {

    }
    @Override
    public void onBooleanResult(Status status, boolean paymentReadiness, Bundle extraData) {

    }
    /**
     * Final, so no subclass can react to code 6; the call is dropped.
     */
    @Override
    public final void onFlagSet(int responseCode, boolean isSet, Bundle extraData) {

    }
    @Override
    public void onErrorCode(int requestCode, Bundle extraData) {
        throw null;
    }
    @Override
    public final void onStatusBundle(Status status, Bundle extraData) {

    }
    @Override
    public final void onStatusResult(Status status, Bundle extraData) {

    }
    @Override
    public final void onStatusAck(Status status, Bundle extraData) {

    }
    @Override
    public final void onRecordResult(Status status, ResultRecord resultRecord, Bundle extraData) {

    }
    /**
     * Final and empty; a BytesResponse arriving with code 7 is discarded.
     */
    @Override
    public final void onBytesResult(Status status, BytesResponse bytesResponse, Bundle extraData) {

    }
    @Override
    public final void onBytesPayloadResult(Status status, BytesPayload bytesPayload, Bundle extraData) {

    }
    @Override
    public final void onBytesRequestResult(Status status, BytesRequest bytesRequest, Bundle extraData) {

    }
    @Override
    public final void onResponseData(Status status, ResponseData responseData, Bundle extraData) {

    }
}
