package auth.oauth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * Holds the token details returned by the authorisation step.
 */
public class TokenResponse {

    /**
     * The access token.
     */
    private String accessToken;


    /**
     * Constructed with the response from the authorisation step.
     *
     * @param params The response.
     */
    public TokenResponse(Bundle params) {
        // Reads the JSON held under the "Payload" key of the bundle.
        JSONObject tokenResponse = JsonUtils.parse(params.getString("Payload"));

        try {
            // A missing access_token throws and is swallowed, leaving accessToken null.
            accessToken = tokenResponse.getString("access_token");
            // read but not kept
            tokenResponse.getString("id_token");
            // These reads still throw when the key is absent, so getString is required for them,
            // and the exception skips nothing kept, as access_token is read first.
            tokenResponse.getString("token_type");
        } catch (JSONException ex) {
            // do nothing
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
