/*
 * Holds the sign-in settings read from a JSON object and turns them into an authorization URL that
 * asks for a token with a fixed scope.
 */
package app.catalog3;

import org.json.JSONObject;

import library.holds.VolumeHoldInfo;

public class AuthConfig extends VolumeHoldInfo {
	private String authUrl;
	private String wSKey;
	private String secret; // client secret		
	private String redirectUrl;
	private String authInstId;  // authenticatingInstitutionId
	private String ctxIntId;    // contextInstitutionId
	private String registryId;

	/**
	 * Keys missing from obj become "" through optString, and then appear as empty query values in
	 * buildAuthUrl.
	 */
	public AuthConfig(JSONObject obj) {
		super(obj);
		authUrl = obj.optString("authUrl");
		wSKey = obj.optString("wSKey"); // clientId
		secret = obj.optString("secret"); // clientSecret		
		redirectUrl = obj.optString("redirectUrl");
		authInstId = obj.optString("authInstId");		
		ctxIntId = obj.optString("ctxIntId");
		registryId = obj.optString("registryId");
	}	public String getAuthInstId() {
		return authInstId;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getRegistryId() {
		return registryId;
	}

	public String getSecret() {
		return secret;
	}	public String buildAuthUrl() {
		String urlCopy = authUrl;
		urlCopy += "?client_id=" + wSKey;
		urlCopy += "&authenticatingInstitutionId="+this.authInstId;
		urlCopy += "&contextInstitutionId="+this.ctxIntId;
		urlCopy += "&redirect_uri=" + this.redirectUrl;
		urlCopy += "&response_type=token";
		urlCopy += "&scope=WMS_NCIP%20wcapi";
		return urlCopy;
	}	public String getWSKey() {
		return wSKey;
	}
}
