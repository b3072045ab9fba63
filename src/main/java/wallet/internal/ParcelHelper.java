package wallet.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes binder call arguments the way AIDL lays them out: a parcelable is preceded by an
 * int that is 0 for null and 1 otherwise, a boolean travels as an int, and an interface travels as
 * its binder.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static <T extends Parcelable> T readTyped(Parcel in, Parcelable.Creator<T> creator) {
        // Must read in the order writeTyped writes; a 0 marker means no parcelable data follows.
        if (in.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(in);
    }

    public static boolean readBoolean(Parcel in) {
        // Any non-zero int reads as true.
        return in.readInt() != 0;
    }

    public static void writeTyped(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // Flags of 0 write the value as an argument, not as a return value.
            value.writeToParcel(out, 0);
        }
    }

    public static void writeInterface(Parcel out, IInterface value) {
        // A null interface is written as a null binder.
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
