/*
 * Builds a patron profile from the users answer in a Bundle's "Payload": the user id from the
 * identifier list, plus expiry date and full name. Error answers return early and leave every
 * field at its "" default. Phone, address and email are not filled here, so they stay "".
 */
package app.library.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import library.holds.BasePatron;

public class UserInfo extends BasePatron {

    private String fullName = "";
    private String userId = "";
    private String email = "";
    private String expiryDate = "";
    private String phone = "";
    private String address = "";

    public UserInfo(Bundle data, String primaryId) throws JSONException {

        JSONObject payload = JsonUtils.parse(data.getString("Payload"));

        // errorsExist requires errorList.error with an entry holding errorMessage, or getString
        // throws JSONException.
        if (payload.optBoolean("errorsExist", false)) {
            JSONArray errorList = payload.getJSONObject("errorList").getJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            String errorMessage = error.getString("errorMessage");
            return;
        }
        if (!payload.optString("error").isEmpty()) {
            return;
        }
        // user_identifier must be an array whose entries each have a "value", or getString throws.
        // Each entry overwrites userId, so the last wins: identifiers [A, B] leave B.
        JSONArray userIdentifiers = payload.getJSONArray("user_identifier");
        for (int i = 0; i < userIdentifiers.length(); i++) {
            JSONObject information = userIdentifiers.getJSONObject(i);
            userId = information.getString("value");
        }

        // A missing expiry_date or full_name gives "", matching the field defaults.
        expiryDate  = payload.optString("expiry_date", "");

        fullName = payload.optString("full_name", "");
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String getName() {
        return fullName;
    }

    /**
     * The users API answer read here names no home or assigned branch, so both are "".
     */
    @Override
    public String getHomeBranchId() {
        return "";
    }

    @Override
    public String getAssignedBranch() {
        return "";
    }

    /**
     * The card number is the user identifier the patron logs in with.
     */
    @Override
    public String getBarcode() {
        return userId;
    }
}
