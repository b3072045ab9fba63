package auth.oauth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * The user information response.
 */
public class UserInfo {

    /**
     * The user's email address.
     */
    private String email;

    /**
     * The user's name.
     */
    private String name;


    /**
     * Holds the user information response.
     *
     * @param params The response params.
     */
    public UserInfo(Bundle params) {
        JSONObject userInfoResponse = JsonUtils.parse(params.getString("Payload"));

        try {
            // read but not kept
            userInfoResponse.optString("sub");
            userInfoResponse.optString("eduPersonTargetedID");
            userInfoResponse.optString("realmName");
            userInfoResponse.optString("scope");
            email = userInfoResponse.getString("email");

            // The optional name parts are guarded by has() so their absence does not abort
            // parsing.
            if (userInfoResponse.has("surname")) {
                userInfoResponse.getString("surname");
            }

            if (userInfoResponse.has("forenames")) {
                userInfoResponse.getString("forenames");
            }

            // Set only after email succeeds, so name is null on failure and empty when the name
            // key is absent.
            name = "";

            if (userInfoResponse.has("name")) {
                name = userInfoResponse.getString("name");
            }

        } catch (JSONException ex) {
            // do nothing
        }
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
