/*
 * Builds a patron profile from a JSON payload plus the ID and PIN supplied by the caller. Name,
 * barcode, branch, expiry date, patron UID and validity come from the payload through opt lookups.
 * Absent keys therefore give empty strings, 0 or false instead of exceptions.
 */
package app.account4;

import android.os.Bundle;

import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.BasePatron;
import util.JsonUtils;

public class Patron extends BasePatron {
    private String patronId;
    private String patronUid;
    private String name;
    private String barcode;
    private String expiration;
    private int branchId;
    private String branchName;
    private boolean valid;
    private String pin;

    public Patron(Bundle params, String patronId, String pin) {
        JSONObject patronObj = JsonUtils.parseObject(params.getString("Payload"));
        // First and last names are joined with a space, e.g. "Ana" and "Lee" give "Ana Lee"; with
        // both absent the result is a single space.
        this.name = patronObj.optString("NameFirst") + " " + patronObj.optString("NameLast");
        this.barcode = patronObj.optString("Barcode");
        this.patronId = patronId;
        this.pin = pin;
        this.branchId = patronObj.optInt("AssignedBranchID");
        this.branchName = patronObj.optString("AssignedBranchName");
        this.expiration = DateFormatter.formatDate(patronObj.optString("ExpirationDate"));

        // patronUid comes from the payload's PatronID, while patronId is the caller's value.
        this.patronUid = patronObj.optString("PatronID");
        valid = patronObj.optBoolean("ValidPatron");
    }

    @Override
    public String getHomeBranchId() {
        // The int is turned into text, so a missing AssignedBranchID gives "0".
        return branchId + "";
    }

    @Override
    public String getAssignedBranch() {
        return this.branchName;
    }

    @Override
    public String getBarcode() {
        return this.barcode;
    }

    @Override
    public String getExpiryDate() {
        return this.expiration;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getPatronUid() {
        return this.patronUid;
    }

    public String getPatronId() {
        return patronId;
    }

    public String getPin() {
        return pin;
    }

    public boolean isValidPatron() {
        return valid;
    }

}
