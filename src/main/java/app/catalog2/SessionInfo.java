/*
 * Parses the bundle's "Payload" JSON and keeps only the session token, which getSessionToken
 * returns.
 */
package app.catalog2;

import android.os.Bundle;

import util.JsonUtils;
import org.json.JSONObject;

public class SessionInfo {
    private String sessionToken;

    public SessionInfo(Bundle raw) {
        JSONObject data = JsonUtils.parse(raw.getString("Payload"));

        JSONObject fr = data.optJSONObject("faultResponse");
        // On a fault response the token stays null.
        if (fr != null) {
            String errorString = fr.optString("string");
            return;
        }

        this.sessionToken = data.optString("sessionToken");
        String userId = data.optString("userID");
    }

    public String getSessionToken() {
        return this.sessionToken;
    }
}
