// Stand-in for the wallet library's result parcelable that the wallet service sends back on
// callback code 14 (the copied callbacks in wallet/internal name it payments.WalletRecord). No version
// of play-services-wallet is served and nothing in the app asks for this result, so it carries no
// fields; it reads its object from a parcel and skips the fields inside.
package payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class WalletRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<WalletRecord> CREATOR = new Parcelable.Creator<WalletRecord>() {
        @Override
        public WalletRecord createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new WalletRecord();
        }

        @Override
        public WalletRecord[] newArray(int size) {
            return new WalletRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcelWriter.finishObjectHeader(out, SafeParcelWriter.beginObjectHeader(out));
    }
}
