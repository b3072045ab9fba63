// Stands in for play-services-wallet's CreateWalletObjectsRequest (the request to save a pass to
// the wallet); no version of the wallet library is served. It keeps the loyalty object it was
// built with.
package com.google.android.gms.wallet;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Unlike the real class, this has no CREATOR to read it back.
 */
public final class CreateWalletObjectsRequest extends AbstractSafeParcelable {
    private LoyaltyWalletObject loyaltyWalletObject;

    private CreateWalletObjectsRequest() {
    }

    public static Builder newBuilder() {
        return new CreateWalletObjectsRequest().new Builder();
    }

    public LoyaltyWalletObject getLoyaltyWalletObject() {
        return loyaltyWalletObject;
    }

    /**
     * The request only goes to the wallet app through WalletObjectsClient, which keeps it in this
     * process; parcelled, it is an empty object.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcelWriter.finishObjectHeader(out, SafeParcelWriter.beginObjectHeader(out));
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setLoyaltyWalletObject(LoyaltyWalletObject loyaltyWalletObject) {
            CreateWalletObjectsRequest.this.loyaltyWalletObject = loyaltyWalletObject;
            return this;
        }

        public CreateWalletObjectsRequest build() {
            return CreateWalletObjectsRequest.this;
        }
    }
}
