/*
 * Parcelable wrapper for one byte array, written in SafeParcel format as field 2 and read back by
 * BytesResponseCreator.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BytesResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BytesResponse> CREATOR = new BytesResponseCreator();
    private byte[] data;

    /**
     * This package-private default holds an empty array, not null.
     */
    BytesResponse() {
        this(new byte[0]);
    }

    public BytesResponse(byte[] data) {
        this.data = data;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int parcel = SafeParcelWriter.beginObjectHeader(out);
        // Field id 2 must match the id that BytesResponseCreator checks.
        SafeParcelWriter.writeByteArray(out, 2, this.data, false);
        SafeParcelWriter.finishObjectHeader(out, parcel);
    }
}
