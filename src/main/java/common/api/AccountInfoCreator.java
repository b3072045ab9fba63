/*
 * Rebuilds a SignInAccountInfo from a safe-parcel. After validating the object header, it reads
 * tagged fields up to the end position that header records. It keeps four fields by id, skips any
 * others, and passes the values to the package constructor. The ids here match those
 * SignInAccountInfo.writeToParcel writes, so the two must change together.
 */
package common.api;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Handles creating the sign in account details from a parcel.
 */
public final class AccountInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Account account = null;
        GoogleSignInAccount googleSignInAccount = null;
        // Fields missing from the parcel keep these defaults: 0 for the ints and null for the
        // account objects.
        int resultCode = 0;
        int version = 0;

        // The loop is driven by the parcel position, not a field count, so fields may arrive in
        // any order.
        while(parcel.dataPosition() < end) {
            int fieldCode = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(fieldCode);

            switch (fieldId) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, fieldCode); break;
                case 2:
                    account = SafeParcelReader.createParcelable(parcel, fieldCode, Account.CREATOR);
                    break;
                case 3:
                    resultCode = SafeParcelReader.readInt(parcel, fieldCode); break;
                case 4:
                    googleSignInAccount = SafeParcelReader.createParcelable(parcel, fieldCode, GoogleSignInAccount.CREATOR); break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, fieldCode);
            }
        }

        // This confirms that reading stopped exactly at the end position given by the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInAccountInfo(version, account, resultCode, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInAccountInfo[size];
    }
}
