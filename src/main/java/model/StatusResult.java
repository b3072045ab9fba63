/*
 * Keeps the code and name fields from a Bundle's JSON Payload. Both stay null when JsonUtils.parse
 * gives null, and both are empty strings when the fields are absent.
 */
package model;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class StatusResult {

    private String code;
    private String name;

    public StatusResult(Bundle msg) {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);
        if (json == null) {
            return;
        }

        code = json.optString("code");
        name = json.optString("name");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
