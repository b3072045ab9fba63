package authrequest;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.listener.ResultCallback;

/**
 * Fetches the logged-in user's details from the provider's user info endpoint with the access
 * token; the answer is JSON (sub, email, name ...).
 */
public class UserInfoRequest extends AuthRequest {

    private String accessToken;

    public UserInfoRequest(ResultCallback callback, String accessToken) {
        super(callback);
        this.accessToken = accessToken;
    }

    @Override
    public RequestType getType() {
        return RequestType.USER_INFO_REQUEST;
    }

    /**
     * The system property "stacks.quadeza.userinfo.url" replaces the provider's user info
     * endpoint.
     */
    protected String getUrl() {
        // The property is read on every call, so changing it at runtime affects the next request.
        return System.getProperty("stacks.quadeza.userinfo.url", "https://connect.quadeza.net/oidc/userinfo");
    }

    @Override
    protected Bundle send() {
        Map<String, String> headers = new HashMap<String, String>();
        // The access token goes in the Authorization header as a bearer credential, not in the
        // URL.
        headers.put("Authorization", "Bearer " + accessToken);
        return sendGet(getUrl(), headers);
    }
}
