/*
 * Parses a Bundle's JSON Payload and keeps its code field; code stays null when JsonUtils.parse
 * gives null.
 */
package model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class DescribedCodeResult {

    private String code;

    public DescribedCodeResult(Bundle msg) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);
        if (json == null) {
            return;
        }

        // getString throws JSONException when code is missing, and the description read below also
        // throws when absent, so both fields must be present for the constructor to succeed.
        code = json.getString("code");
        String description = "";
        if (code != null) {
            description = json.getString("description");
        }

    }

    public String getCode() {
        return code;
    }
}
