package app.catalog;

import library.holds.BasePatron;

/**
 * The patron an e-book login leaves behind. The e-book service only knows the card number the
 * patron signed in with, so that is both the barcode and the name; there is no branch or expiry.
 */
public class AuthRequest extends BasePatron {
    private String username;

    public AuthRequest(String username) {
        this.username = username;
    }

    @Override
    public String getHomeBranchId() {
        // No branch is known, so callers must handle null here and in getAssignedBranch.
        return null;
    }

    @Override
    public String getAssignedBranch() {
        return null;
    }

    @Override
    public String getBarcode() {
        // The card number serves as both the barcode and the name.
        return username;
    }

    @Override
    public String getExpiryDate() {
        return null;
    }

    @Override
    public String getName() {
        return username;
    }
}
