/*
 * Reads a ResponseData back from a SafeParcel, matching fields 1 to 4 by id, so their order in the
 * parcel does not matter.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResponseDataCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int parcelLength = SafeParcelReader.validateObjectHeader(parcel);
        String[] names = null;
        int[] ids = null;
        RemoteViews views = null;
        byte[] data = null;
        // Stops at the end position taken from the header; if a field id appears again later, the
        // later value overwrites the earlier one.
        while(parcel.dataPosition() < parcelLength) {
            int id = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(id)) {
                case 1:
                    names = SafeParcelReader.createStringArray(parcel, id);
                    break;
                case 2:
                    ids = SafeParcelReader.createIntArray(parcel, id);
                    break;
                case 3:
                    // RemoteViews.CREATOR rebuilds the nested views that writeParcelable wrote.
                    views = SafeParcelReader.createParcelable(parcel, id, RemoteViews.CREATOR);
                    break;
                case 4:
                    data = SafeParcelReader.createByteArray(parcel, id);
                    break;
                default:
                    // Ids outside 1 to 4 are skipped using their encoded size.
                    SafeParcelReader.skipUnknownField(parcel, id);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, parcelLength);
        // Any field missing from the parcel is passed as null.
        return new ResponseData(names, ids, views, data);
    }

    public final Object[] newArray(int size) {
        return new ResponseData[size];
    }
}
