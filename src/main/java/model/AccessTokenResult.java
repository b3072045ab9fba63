/*
 * Reads the Payload string from a Bundle, parses it as JSON and keeps only the access_token value.
 */
package model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class AccessTokenResult {

    private String accessToken;

    public AccessTokenResult(Bundle msg) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);

        // getString throws JSONException when access_token is absent, so no object is built
        // without a token field.
        accessToken = json.getString("access_token");
        String tokenType = json.optString("token_type");
        int expiresIn = json.optInt("expires_in");
    }

    public String getAccessToken() {
        return accessToken;
    }

}
