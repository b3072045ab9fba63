/*
 * Parcelable wrapper for one byte array, written in Play services SafeParcel format as field 2 and
 * read back by BytesPayloadCreator.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BytesPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BytesPayload> CREATOR = new BytesPayloadCreator();
    private byte[] data;

    /**
     * This package-private default holds an empty array, not null.
     */
    BytesPayload() {
        this(new byte[0]);
    }

    public BytesPayload(byte[] data) {
        this.data = data;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int parcel = SafeParcelWriter.beginObjectHeader(out);
        // Field id 2 must match the id that BytesPayloadCreator looks for.
        SafeParcelWriter.writeByteArray(out, 2, this.data, false);
        SafeParcelWriter.finishObjectHeader(out, parcel);
    }
}
