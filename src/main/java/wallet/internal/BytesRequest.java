/*
 * Parcelable wrapper for one byte array, written in SafeParcel format as field 1 and read back by
 * BytesRequestCreator.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BytesRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BytesRequest> CREATOR = new BytesRequestCreator();
    private byte[] data;

    public BytesRequest(byte[] data) {
        this.data = data;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int parcel = SafeParcelWriter.beginObjectHeader(out);
        // This uses field id 1, not the id 2 that BytesPayload and BytesResponse use, and the
        // creator must check the same id.
        SafeParcelWriter.writeByteArray(out, 1, this.data, false);
        SafeParcelWriter.finishObjectHeader(out, parcel);
    }
}
