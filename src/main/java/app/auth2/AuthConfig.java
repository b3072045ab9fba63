/*
 * Holds the auth and redirect URLs read from a JSON object, each an empty string when missing.
 */
package app.auth2;

import org.json.JSONObject;

public class AuthConfig {

	private String authUrl;
	private String redirectUrl;

	public AuthConfig(JSONObject blob) {
		authUrl = blob.optString("authUrl", "");
		redirectUrl = blob.optString("redirectUrl", "");
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
	
}
