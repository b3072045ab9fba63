/*
 * Holds web-form login settings loaded from JSON and checks login responses against the configured
 * redirect URL. loadCredentials must run before isValidResponse or handleLoginResponse, which read
 * credentials directly; getAuthUrl returns an empty string until then.
 */
package app.auth;

import callbacks.LoginCallback;
import account.AccountSession;
import app.auth2.AuthConfig;

import org.json.JSONObject;

public class LoginHelper {
    private static AuthConfig credentials;

    static {
        new LoginHelper();
    }

    public static AccountSession.AuthMode getAuthType() {
        return AccountSession.AuthMode.WEB_FORM_AUTH;
    }

    public static String getAuthUrl() {
        if (credentials == null) {
            return "";
        }
        return credentials.getAuthUrl();
    }

    public static boolean isValidResponse(String response) {
        // Valid only when the response starts with the redirect URL, e.g. the redirect URL
        // followed by a query string.
        return response.indexOf(credentials.getRedirectUrl()) == 0;
    }

    public static void handleLoginResponse(String response, LoginCallback callback) {
        if (response == null) {
            callback.onLoginError("unable to login.");
        } else if (isValidResponse(response)) {
            // The callback runs before the session is marked logged in.
            callback.onLoginSuccess();
            AccountSession.markLoggedIn();
        } else {
            callback.onLoginError("unable to login.");
        }
    }

    public static void loadCredentials(JSONObject obj) {
        credentials = new AuthConfig(obj.optJSONObject("providerCredentials"));

    }
}
