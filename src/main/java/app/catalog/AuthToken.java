/*
 * Reads a token response from a bundle payload, records an absolute expiry, and builds the
 * authorization header value from the token type and access token.
 */
package app.catalog;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;
import util.PageMath;

public class AuthToken {

    private String accessToken;
    private String tokenType;
    private Long expiresIn;
    private Long expiresAt;

    public AuthToken(Bundle in) {

        JSONObject json = JsonUtils.parse(in.getString("Payload"));

        this.accessToken = json.optString("access_token");
        this.tokenType = json.optString("token_type");
        this.expiresIn = json.optLong("expires_in", 0);

        json.optString("scope");

        // expires_in is added straight to PageMath.now(), so both must share a unit; a missing
        // value gives 0, which makes the token expired as soon as the clock passes construction
        // time.
        expiresAt = PageMath.now() + expiresIn;
    }

    public boolean isExpired() {

        long now = PageMath.now();

        return now > expiresAt;
    }

    public String getAuthorizationHeader() {
        return tokenType + " " + accessToken;
    }
}
