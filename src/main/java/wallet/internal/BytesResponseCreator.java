/*
 * Rebuilds a BytesResponse from a SafeParcel by scanning the parcel's fields and keeping only
 * field 2.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BytesResponseCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object's data ends.
        int parcelLength = SafeParcelReader.validateObjectHeader(parcel);
        byte[] data = null;
        // Fields may arrive in any order, and unknown ids are skipped, so a parcel with extra
        // fields still reads.
        while(parcel.dataPosition() < parcelLength) {
            int id = SafeParcelReader.readHeader(parcel);
            if(SafeParcelReader.getFieldId(id) != 2) {
                SafeParcelReader.skipUnknownField(parcel, id);
            } else {
                data = SafeParcelReader.createByteArray(parcel, id);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, parcelLength);
        // If field 2 never appears, data stays null.
        return new BytesResponse(data);
    }

    public final Object[] newArray(int size) {
        return new BytesResponse[size];
    }
}
