// Stands in for play-services-wallet's LoyaltyWalletObject (a loyalty card to save to the
// wallet); no version of the wallet library is served. It keeps what the builder was given that a
// run prints of the card that was saved.
package com.google.android.gms.wallet;

import com.google.android.gms.wallet.wobs.LabelValueRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LoyaltyWalletObject {
    private String id;
    private String classId;
    private String accountId;
    private String accountName;
    private String issuerName;
    private String programName;
    private String barcodeType;
    private String barcodeValue;
    private final List<LabelValueRow> infoModuleDataLabelValueRows = new ArrayList<>();

    private LoyaltyWalletObject() {
    }

    public static Builder newBuilder() {
        return new LoyaltyWalletObject().new Builder();
    }

    public String getId() {
        return id;
    }

    public String getClassId() {
        return classId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getBarcodeValue() {
        return barcodeValue;
    }

    public List<LabelValueRow> getInfoModuleDataLabelValueRows() {
        return infoModuleDataLabelValueRows;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setId(String id) {
            LoyaltyWalletObject.this.id = id;
            return this;
        }

        public Builder setClassId(String classId) {
            LoyaltyWalletObject.this.classId = classId;
            return this;
        }

        /**
         * The state is dropped in this stub and nothing reads it back, unlike the wallet library,
         * which keeps it on the object.
         */
        public Builder setState(int state) {
            return this;
        }

        public Builder setAccountId(String accountId) {
            LoyaltyWalletObject.this.accountId = accountId;
            return this;
        }

        public Builder setAccountName(String accountName) {
            LoyaltyWalletObject.this.accountName = accountName;
            return this;
        }

        public Builder setIssuerName(String issuerName) {
            LoyaltyWalletObject.this.issuerName = issuerName;
            return this;
        }

        public Builder setProgramName(String programName) {
            LoyaltyWalletObject.this.programName = programName;
            return this;
        }

        public Builder setBarcodeType(String barcodeType) {
            LoyaltyWalletObject.this.barcodeType = barcodeType;
            return this;
        }

        public Builder setBarcodeValue(String barcodeValue) {
            LoyaltyWalletObject.this.barcodeValue = barcodeValue;
            return this;
        }

        /**
         * The alternate text is ignored here, unlike the wallet library, which stores it with the
         * barcode type and value.
         */
        public Builder setBarcodeAlternateText(String barcodeAlternateText) {
            return this;
        }

        public Builder addInfoModuleDataLabelValueRows(Collection<LabelValueRow> rows) {
            infoModuleDataLabelValueRows.addAll(rows);
            return this;
        }

        public LoyaltyWalletObject build() {
            return LoyaltyWalletObject.this;
        }
    }
}
