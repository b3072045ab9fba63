package auth.oauth;

import org.json.JSONObject;

/**
 * Configuration details for OAuth authentication.
 */
public class AuthConfig {

    /**
     * The URL used to start the authorisation process.
     */
    private String authorizationEndpoint;

    /**
     * The client ID for authentication.
     */
    private String clientId;

    /**
     * The client secret.
     */
    private String clientSecret;

    /**
     * The URL for redirections once authorisation finishes.
     */
    private String redirectUrl;


    /**
     * Construct with the JSON response details.
     *
     * @param config The configuration JSON.
     */
    public AuthConfig(JSONObject config) {
        // Each missing key falls back to an empty string, so no getter ever returns null for a
        // config built here.
        this.clientId = config.optString("clientId", "");
        this.clientSecret = config.optString("clientSecret", "");
        this.redirectUrl = config.optString("redirectUrl", "");
        this.authorizationEndpoint = config.optString("authorizationEndpoint", "");
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
