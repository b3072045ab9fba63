/*
 * Serves binder calls for the named certificate-data interface. Each transaction code maps to one
 * of the subclass's CertData methods, and its result is written after a no-exception marker.
 */
package common.api;

import android.os.Parcel;

import wallet.internal.ParcelHelper;
import wallet.internal.RemoteStub;
import app.lifecycle.ObjectWrapper;

/**
 * Answers remote calls for the certificate data.
 */
public abstract class CertDataStub extends RemoteStub implements CertData {

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcelIn, Parcel parcelOut, int flags) {
        // Code 1 returns the wrapper as an interface and code 2 returns the certificate uid. Any
        // other code returns false, so the transaction is reported as unhandled.
        switch (code) {
            case 1:
                ObjectWrapper wrapperResult = this.getWrapper();
                parcelOut.writeNoException();
                ParcelHelper.writeInterface(parcelOut, wrapperResult);
                break;
            case 2:
                int resultCode = this.getCertUid();
                parcelOut.writeNoException();
                parcelOut.writeInt(resultCode);
                break;
            default:
                return false;
        }

        return true;
    }
}
