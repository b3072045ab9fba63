package common.api;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Account details for sign in.
 */
public final class SignInAccountInfo extends AbstractSafeParcelable {

    /**
     * Reading goes through AccountInfoCreator, whose field ids 1 to 4 must match writeToParcel.
     */
    public static final Parcelable.Creator<SignInAccountInfo> CREATOR = new AccountInfoCreator();

    /**
     * The version of this set of details.
     */
    private final int version;

    /**
     * The account information.
     */
    private final Account account;

    /**
     * The code passed with the account.
     */
    private final int resultCode;

    /**
     * The sign in account.
     */
    private final GoogleSignInAccount signInAccount;


    SignInAccountInfo(int version, Account account, int resultCode, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.resultCode = resultCode;
        this.signInAccount = signInAccount;
    }

    /**
     * Combines an account with a sign in account.
     *
     * @param account The current account.
     * @param resultCode The code passed with the account.
     * @param signInAccount The sign in account.
     */
    public SignInAccountInfo(Account account, int resultCode, GoogleSignInAccount signInAccount) {
        // Objects built by the app always carry version 2.
        this(2, account, resultCode, signInAccount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start is kept so the header can be completed with the final size by SafeParcelWriter.finishObjectHeader.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 1 to 4 here are the ones AccountInfoCreator switches on; changing an id breaks
        // reading.
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, resultCode);
        SafeParcelWriter.writeParcelable(parcel, 4, signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
