/*
 * Server side of a Binder interface: it registers itself under a descriptor, lets Binder handle
 * Binder's own transaction codes, checks the interface token on all other codes, and then hands
 * them to dispatchTransaction, which subclasses override.
 */
package wallet.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String interfaceDescriptor) {
        // Lets queryLocalInterface return this object for the descriptor within the same process.
        this.attachInterface(this, interfaceDescriptor);
    }

    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        throw null;
    }

    public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        boolean handled;
        // Codes above the last call transaction are offered to Binder first
        if(code > 16777215) {
            handled = super.onTransact(code, in, out, flags);
        } else {
            // Throws SecurityException if the caller wrote a different interface token.
            in.enforceInterface(this.getInterfaceDescriptor());
            handled = false;
        }
        if(handled) {
            return true;
        }
        return this.dispatchTransaction(code, in, out, flags);
    }
}
