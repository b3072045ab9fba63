// Stands in for play-services-wallet's LabelValue (one label and value shown on a saved pass);
// no version of the wallet library is served.
package com.google.android.gms.wallet.wobs;

public final class LabelValue {
    private final String label;
    private final String value;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
