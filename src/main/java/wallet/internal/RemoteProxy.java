/*
 * Client side of a Binder interface: it keeps the remote IBinder and its descriptor, builds
 * request parcels that start with that descriptor, and sends them as one-way transactions.
 */
package wallet.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        // The receiving stub checks this token with enforceInterface before it reads any
        // arguments.
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    protected final void transactOneWay(int code, Parcel request) throws RemoteException {
        try {
            // Flag 1 is FLAG_ONEWAY with no reply parcel, so the call does not wait for a result;
            // the request is recycled even if transact throws, so callers must not reuse it.
            this.binder.transact(code, request, null, 1);
        } finally {
            request.recycle();
        }
    }
}
