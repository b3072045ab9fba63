/*
 * Sends requestAction to the remote wallet service as a one-way Binder transaction with code 6;
 * the results arrive later through the WalletCallbacks passed in.
 */
package wallet.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.wallet.CreateWalletObjectsRequest;

public final class WalletServiceProxy extends RemoteProxy implements WalletServiceInterface {
    /**
     * Package-private, so only this package wraps a raw IBinder in this proxy.
     */
    WalletServiceProxy(IBinder baseProxy) {
        super(baseProxy, "com.google.android.gms.wallet.internal.IOwService");
    }

    public final void requestAction(CreateWalletObjectsRequest requestParams, Bundle params, WalletCallbacks walletCallbacks) throws RemoteException {
        Parcel request = this.obtainRequestParcel();
        // The write order, request then Bundle then callback, must match the order in which the
        // service reads them.
        ParcelHelper.writeTyped(request, requestParams);
        ParcelHelper.writeTyped(request, params);
        ParcelHelper.writeInterface(request, walletCallbacks);
        this.transactOneWay(6, request);
    }
}
