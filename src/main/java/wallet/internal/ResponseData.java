/*
 * SafeParcelable holder for a string array, an int array, a RemoteViews and a byte array, written
 * as fields 1 to 4 and rebuilt by ResponseDataCreator.
 */
package wallet.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResponseData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResponseData> CREATOR = new ResponseDataCreator();
    private String[] names;
    private int[] ids;
    private RemoteViews views;
    private byte[] data;

    /**
     * Leaves every field null; the creator uses the four-argument constructor instead.
     */
    private ResponseData() {

    }

    public ResponseData(String[] names, int[] ids, RemoteViews views, byte[] data) {
        this.names = names;
        this.ids = ids;
        this.views = views;
        this.data = data;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int parcel = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeStringArray(out, 1, this.names, false);
        SafeParcelWriter.writeIntArray(out, 2, this.ids, false);
        // Passes the caller's flags on to the nested RemoteViews, which is written as a parcelable
        // inside field 3.
        SafeParcelWriter.writeParcelable(out, 3, this.views, flags, false);
        SafeParcelWriter.writeByteArray(out, 4, this.data, false);
        SafeParcelWriter.finishObjectHeader(out, parcel);
    }
}
