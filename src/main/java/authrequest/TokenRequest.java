package authrequest;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.listener.ResultCallback;

/**
 * Exchanges the authorization code for tokens at the provider's token endpoint; the answer is JSON
 * with access_token, id_token and token_type.
 */
public class TokenRequest extends AuthRequest {

    private String code;
    private String clientId;
    private String clientSecret;
    private String redirectUrl;

    public TokenRequest(ResultCallback callback, String code, String clientId, String clientSecret, String redirectUrl) {
        super(callback);
        this.code = code;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public RequestType getType() {
        return RequestType.TOKEN_REQUEST;
    }

    /**
     * The system property "stacks.quadeza.token.url" replaces the provider's token endpoint.
     */
    protected String getUrl() {
        // The property is read on every call, so setting it at runtime redirects the next request.
        return System.getProperty("stacks.quadeza.token.url", "https://connect.quadeza.net/oidc/token");
    }

    /**
     * A null value is sent as an empty field rather than as the text "null". The catch cannot fire
     * in practice because every Java platform supports UTF-8.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected Bundle send() {
        // The redirect URL must be the one the authorization request named.
        String form = "grant_type=authorization_code"
                + "&code=" + encode(code)
                + "&redirect_uri=" + encode(redirectUrl)
                + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret);
        // Every value in the form is percent-encoded above, so a code or secret containing & or =
        // cannot split into extra fields.
        return sendPost(getUrl(), form, null);
    }
}
