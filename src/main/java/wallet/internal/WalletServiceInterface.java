/*
 * Client-side view of the wallet service, with one call that sends a request, a Bundle and a
 * callback object.
 */
package wallet.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.wallet.CreateWalletObjectsRequest;

public interface WalletServiceInterface extends IInterface {
    /**
     * The callback receives later results through WalletCallbacksBase dispatch.
     */
    void requestAction(CreateWalletObjectsRequest requestParams, Bundle params, WalletCallbacks walletCallbacks) throws RemoteException;
}
