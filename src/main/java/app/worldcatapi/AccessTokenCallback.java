package app.worldcatapi;

import app.catalog3.AccessToken;

/**
 * Told when a client-credentials token request has answered; a failed request still gives a
 * token object, which then reports itself expired.
 */
public interface AccessTokenCallback {
    /**
     * Check the token's expiry before use, since a failed request still delivers one.
     */
    void onTokenReceived(AccessToken accessToken);
}
