/*
 * Turns incoming Binder transactions from the wallet service into WalletCallbacks calls.
 * RemoteStub checks the interface token and then calls dispatchTransaction, which switches on the
 * code, reads that code's arguments from the parcel in order and calls the matching method. Every
 * call ends with a Bundle, and nothing is written to the reply parcel.
 */
package wallet.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

import payments.ResultRecord;
import payments.WalletRecord;

public abstract class WalletCallbacksBase extends RemoteStub implements WalletCallbacks {
    public WalletCallbacksBase() {
        // The service must write this descriptor as the interface token, because RemoteStub's
        // enforceInterface rejects transactions that carry any other.
        super("com.google.android.gms.wallet.internal.IWalletServiceCallbacks");
    }

    /**
     * Final, so subclasses can change what each callback does but not how codes map to callbacks.
     */
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        switch(code) {
            case 1:
                // Java evaluates arguments left to right, so the reads happen in the order shown;
                // the sender must write the int, then the MaskedWallet, then the Bundle in exactly
                // that order, or later values are misread.
                this.onMaskedWallet(in.readInt(), ParcelHelper.readTyped(in, MaskedWallet.CREATOR), ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 2:
                this.onFullWallet(in.readInt(), ParcelHelper.readTyped(in, FullWallet.CREATOR), ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 3:
                // Code 3 reads a boolean between the int status and the Bundle, in the same
                // position that code 6 and code 9 use.
                this.onFlagResult(in.readInt(), ParcelHelper.readBoolean(in), ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 4:
                this.onErrorCode(in.readInt(), ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            // Code 5 has no callback, and, like any other unlisted code, it returns false, so the
            // transaction counts as not handled.
            case 5:
            default:
                return false;
            case 6:
                this.onFlagSet(in.readInt(), ParcelHelper.readBoolean(in), ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 7:
                // Codes 7 to 16 start with a Status instead of an int, followed by a typed result
                // or a flag, followed by the Bundle.
                this.onBytesResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, BytesResponse.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 8:
                this.onStatusResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 9:
                this.onBooleanResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readBoolean(in),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 10:
                this.onBytesPayloadResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, BytesPayload.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 11:
                this.onStatusBundle(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 12:
                this.onRecordResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, ResultRecord.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 13:
                this.onStatusAck(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 14:
                this.onWalletRecordResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, WalletRecord.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 15:
                this.onResponseData(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, ResponseData.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
            case 16:
                this.onBytesRequestResult(
                        ParcelHelper.readTyped(in, Status.CREATOR),
                        ParcelHelper.readTyped(in, BytesRequest.CREATOR),
                        ParcelHelper.readTyped(in, Bundle.CREATOR));
                break;
        }

        // Every listed code reaches this point, which tells Binder the call was handled.
        return true;
    }
}
