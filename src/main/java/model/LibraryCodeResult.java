/*
 * Keeps the code field from a Bundle's JSON Payload. The code stays null when JsonUtils.parse
 * gives null, and it is empty when the field is absent.
 */
package model;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class LibraryCodeResult {

    private String code;

    public LibraryCodeResult(Bundle msg) {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);
        if (json == null) {
            return;
        }
        code = json.optString("code");
        String name = json.optString("name");
    }

    public String getCode() {
        return code;
    }
}
