/*
 * Holds one key and value pair as a BasePatron subtype. Every patron getter it has to supply
 * returns "", so only getKey and getValue carry data.
 */
package app.catalog3;

import library.holds.BasePatron;

public class SearchOption extends BasePatron {
    private String key;
    private String value;

    public SearchOption(String key, String val) {
        this.key = key;
        value = val;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getBarcode() {
        return "";
    }

    @Override
    public String getExpiryDate() {
        return "";
    }

    @Override
    public String getAssignedBranch() {
        return "";
    }

    @Override
    public String getHomeBranchId() {
        return "";
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
