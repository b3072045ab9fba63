/*
 * Parses an access token and its "yyyy-MM-dd HH:mm:ss" expiry from the Bundle's "Payload" JSON,
 * and reports whether that expiry has passed.
 */
package app.catalog3;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import dates.DateFormatUtils;

public class AccessToken {
	private String token;
	private Date expiresAt;

	public AccessToken(Bundle args) {
		String json = args.getString("Payload");
		// JSON that fails to parse leaves both fields null.
		try {
			JSONObject obj = new JSONObject(json);
			String token = obj.optString("access_token");
			if (token != null) {
				this.token = token;
			}
			String expiresAt = obj.optString("expires_at");
			if (expiresAt != null) {
				this.expiresAt = DateFormatUtils.parseDate("yyyy-MM-dd HH:mm:ss", expiresAt);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * No known expiry counts as expired.
	 */
	public Boolean isExpired() {
		if (expiresAt != null) {
			return expiresAt.before(new Date());
		}
		return true;
	}

	public String getToken() {
		return token;
	}

}
