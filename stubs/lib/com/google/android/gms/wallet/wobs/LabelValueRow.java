// Stands in for play-services-wallet's LabelValueRow (a row of label/value columns on a saved
// pass); no version of the wallet library is served.
package com.google.android.gms.wallet.wobs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LabelValueRow {
    private final List<LabelValue> columns = new ArrayList<>();

    private LabelValueRow() {
    }

    public static Builder newBuilder() {
        return new LabelValueRow().new Builder();
    }

    public List<LabelValue> getColumns() {
        return columns;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder addColumns(Collection<LabelValue> labelValues) {
            columns.addAll(labelValues);
            return this;
        }

        public LabelValueRow build() {
            return LabelValueRow.this;
        }
    }
}
