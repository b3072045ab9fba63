package common.api;

import android.os.Parcel;

import binder.ParcelHelper;
import binder.RemoteStub;
import app.lifecycle.b_2;

/**
 * Answers remote calls for the certificate data.
 */
public abstract class CertDataStub extends RemoteStub implements CertData {

    public CertDataStub() {
        // This descriptor string must match the caller's for transactions to be accepted.
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel parcelIn, Parcel parcelOut, int flags) {
        switch (code) {
            case 1:
                b_2 wrapperResult = this.getWrapper();
                // The no-exception marker must come before the result, as the reader expects it
                // first.
                parcelOut.writeNoException();
                ParcelHelper.writeInterface(parcelOut, wrapperResult);
                break;
            case 2:
                int resultCode = this.getCertUid();
                parcelOut.writeNoException();
                parcelOut.writeInt(resultCode);
                break;
            default:
                // Unknown codes return false so the base class can handle them.
                return false;
        }

        return true;
    }
}
