/*
 * Builds a patron view from a Bundle's JSON Payload. The first entry of names becomes the name and
 * the first entry of barcodes becomes the barcode. The home library code is stored as is and is
 * also turned into a branch name through BranchLookup. The bcode argument is used only when the
 * payload has no barcodes.
 */
package model;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import app.init.BranchLookup;
import util.JsonUtils;
import library.holds.BasePatron;
import parsing.Parsing;

public class CopyInfo extends BasePatron {

    private String title = "";
    private String id = "";
    private String barcode = "";
    private String expirationDate = "";
    private String homeLibraryCode = "";

    public CopyInfo(Bundle msg, String bcode, String exdate) {
        String payload = msg.getString("Payload");
        JSONObject json = JsonUtils.parse(payload);
        JSONArray names = json.optJSONArray("names");
        // Without a non-empty names array, title keeps its initial empty string.
        if ((names != null) && names.length() > 0) {
            title = names.optString(0);
        }
        JSONArray codes = json.optJSONArray("barcodes");
        // Falls back to the caller's bcode when barcodes is missing or empty. For example,
        // barcodes ["123","456"] gives "123", and no array gives bcode.
        barcode = (codes != null) && (codes.length() > 0) ? codes.optString(0) : bcode;
        id = json.optString("id");
        homeLibraryCode = json.optString("homeLibraryCode", "");
        // A missing expirationDate reaches formatDate as an empty string.
        expirationDate = Parsing.formatDate(json.optString("expirationDate", ""));
        String code = json.optString("code");
        String name = json.optString("name");
    }

    @Override
    public String getHomeBranchId() {
        return homeLibraryCode;
    }

    @Override
    public String getAssignedBranch() {
        // The stored code is resolved to a display name on every call; the result is not cached.
        return BranchLookup.getAccountName(homeLibraryCode);
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getExpiryDate() {
        return expirationDate;
    }

    @Override
    public String getName() {
        return title;
    }

    public String getId() {
        return id;
    }

}
