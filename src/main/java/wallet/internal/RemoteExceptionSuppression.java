/*
 * Empty class whose only content is an Android lint suppression annotation.
 */
package wallet.internal;

import android.annotation.SuppressLint;

@SuppressLint("MissingRemoteException")
public final class RemoteExceptionSuppression {
}
