/*
 * Runs an authorization-code login whose steps must come in order. setCredentials loads the
 * provider settings, buildAuthUrl makes the sign-in URL and remembers a random state, and
 * handleResponse parses the redirect, checks that state, then either finishes or starts the token
 * exchange. Token and user-info replies return through onResult, and the ILS login result through
 * onLoginError or onLoginSuccess. Each outcome goes to the MessageListener that handleResponse
 * saved.
 */
package app.quadeza;

import android.os.Bundle;

import java.util.HashMap;
import java.util.UUID;

import authrequest.AuthRequest;
import authrequest.TokenRequest;
import authrequest.UserInfoRequest;

import callbacks.LoginCallback;

import app.listener.ResultCallback;
import app.listeners.MessageListener;
import app.ils.IlsProvider;
import app.init.AppInitializer;

import auth.oauth.AuthConfig;
import auth.oauth.TokenResponse;
import auth.oauth.UserInfo;

import account.AccountSession;

import org.json.JSONObject;

/**
 * Drives an QuadeZa OpenID Connect code login: builds the authorize URL, checks the redirect,
 * swaps the code for a token and then fetches user info. All state is static, so only one login
 * can be pending at a time.
 */
public class QuadeZaAuth implements ResultCallback, LoginCallback {

    /**
     * Passed as the callback to every request, so replies reach the shared static state.
     */
    private static QuadeZaAuth instance = new QuadeZaAuth();
    /**
     * Query parameters of the latest redirect; cleared and refilled by each handleResponse and
     * read by requestToken.
     */
    private static HashMap<String, String> params = new HashMap<>();
    private static AuthConfig credentials;
    private static String authUrl = "https://connect.quadeza.net/oidc/auth";
    private static String scope = "openid%20email%20profile";
    private static MessageListener callback;
    /**
     * State sent with the most recently built URL; handleResponse consumes it.
     */
    private static String pendingState;


    public static AccountSession.AuthMode getAuthType() {
        return AccountSession.AuthMode.WEB_FORM_AUTH;
    }

    /**
     * Returns "" until setCredentials has run. A non-empty endpoint in the credentials overrides
     * both the default and the system property.
     */
    public static String buildAuthUrl() {
        if (credentials == null) {
            return "";
        }

        // The system property "stacks.quadeza.auth.url" replaces the default endpoint.
        String authorizationEndpoint = System.getProperty("stacks.quadeza.auth.url", authUrl);
        if(credentials.getAuthorizationEndpoint() != null && !credentials.getAuthorizationEndpoint().isEmpty()){
            authorizationEndpoint = credentials.getAuthorizationEndpoint();
        }

        // Each call makes a new random state, so only a redirect from the latest URL can pass the
        // check.
        String nonce = UUID.randomUUID().toString();
        pendingState = nonce;
        return authorizationEndpoint +
                "?client_id=" + credentials.getClientId() +
                "&response_type=code&scope=" +
                scope +
                "&redirect_uri=" + credentials.getRedirectUrl() +
                "&state=" + nonce;
    }

    public static boolean isRedirectUri(String uri) {
        // True only when the URI starts with the configured redirect URL; setCredentials must have
        // run first.
        return uri.indexOf(credentials.getRedirectUrl()) == 0;
    }

    public static void handleResponse(String url, MessageListener callback) {
        QuadeZaAuth.callback = callback;

        if (url == null) {
            callback.onMessage("unable to login.");
            return;
        }
        // Everything after the first "?" is taken as the query, so a URL without one makes
        // parts[1] throw. Values stay percent-encoded as received.
        String[] parts = url.split("\\?");
        String[] qsParts = parts[1].split("&");
        params.clear();
        for (String part: qsParts) {
            if(part.contains("=")){
                // A limit of -1 keeps empty pieces, so "code=" stores "". Only the text up to a
                // second "=" is kept, so "a=b=c" stores "b".
                params.put(part.split("=", -1)[0], part.split("=", -1)[1]);
            }
            else{
                params.put(part, "");
            }
        }

        // The state is cleared before the comparison, so a repeated redirect, or one after a
        // failed check, is rejected until buildAuthUrl runs again.
        String expectedState = pendingState;
        pendingState = null;
        if (expectedState == null || !expectedState.equals(params.get("state"))) {
            callback.onMessage("unable to login.");
            return;
        }

        if (params.get("code") != null) {
            // With an ILS the code is exchanged and the user logged in to it; without one, a code
            // with a valid state completes login directly without a token exchange.
            if(AppInitializer.getAppSettings().isIlsEnabled()){
                requestToken();
            } else {
                // The listener's onComplete runs before AccountSession.markLoggedIn.
                callback.onComplete();
                AccountSession.markLoggedIn();
            }
        }
        else {
            callback.onMessage("unable to login.");
        }
    }

    public static void setCredentials(JSONObject json) {
        // Replaces any earlier credentials with those under providerCredentials.
        credentials = new AuthConfig(json.optJSONObject("providerCredentials"));
    }

    private static void requestToken() {
        // Sends the stored code with the client id, secret and redirect URL, passing instance as
        // the callback.
        new TokenRequest(instance, params.get("code"), credentials.getClientId(), credentials.getClientSecret(), credentials.getRedirectUrl()).execute();

    }

    private void fetchUserInfo(String accessToken) {
        new UserInfoRequest(instance, accessToken).execute();
    }

    @Override
    public void onResult(AuthRequest request, Bundle data) {

        switch (request.getType()) {
            case TOKEN_REQUEST:
                TokenResponse token = new TokenResponse(data);
                // An empty access token ends the login with a message; a non-empty one moves on to
                // the user-info request.
                if (!token.getAccessToken().isEmpty()) {
                    fetchUserInfo(token.getAccessToken());
                }
                else {
                    callback.onMessage("unable to login.");
                }
                break;
            case USER_INFO_REQUEST:

                UserInfo info = new UserInfo(data);
                // Hands the profile to the ILS login with instance as its LoginCallback.
                IlsProvider.loginWithProfile(info, instance);
                break;
        }
    }

    @Override
    public void onLoginError(String message) {
        // Both ILS outcomes go to the listener saved by the latest handleResponse call.
        callback.onMessage(message);
    }

    @Override
    public void onLoginSuccess() {
        callback.onComplete();
    }
}
