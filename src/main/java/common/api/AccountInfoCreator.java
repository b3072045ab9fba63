package common.api;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import p0.b_2;

/**
 * Handles creating the sign in account details from a parcel.
 */
public final class AccountInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Gives the parcel position where this object's data ends; fields are read until that
        // point.
        int end = b_2.w(parcel);
        Account account = null;
        GoogleSignInAccount googleSignInAccount = null;
        // Fields absent from the parcel keep these defaults: 0 for numbers and null for objects.
        int resultCode = 0;
        int version = 0;

        while(parcel.dataPosition() < end) {
            int fieldCode = b_2.q(parcel);
            // Fields are matched by id rather than position, so the order of writes need not match
            // the order of reads.
            int fieldId = b_2.k(fieldCode);

            switch (fieldId) {
                case 1:
                    version = b_2.s(parcel, fieldCode); break;
                case 2:
                    account = b_2.d(parcel, fieldCode, Account.CREATOR);
                    break;
                case 3:
                    resultCode = b_2.s(parcel, fieldCode); break;
                case 4:
                    googleSignInAccount = b_2.d(parcel, fieldCode, GoogleSignInAccount.CREATOR); break;
                default:
                    // Unknown field ids are skipped, so data with extra fields still reads.
                    b_2.v(parcel, fieldCode);
            }
        }

        // Checks the read ended exactly at the object's end position.
        b_2.j(parcel, end);
        return new SignInAccountInfo(version, account, resultCode, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInAccountInfo[size];
    }
}
