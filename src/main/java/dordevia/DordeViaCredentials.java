package dordevia;

import org.json.JSONObject;

/**
 * The account of the DordeVia service (reviews, covers): its address ("url"), user ("userId") and
 * password ("password"), as the payload's providerCredentials name them. Missing keys become empty
 * strings through optString.
 */
public class DordeViaCredentials {
    private String serviceUrl;
    private String userId;
    private String password;

    public DordeViaCredentials(JSONObject object) {
        // optString with no default gives "" for a missing key, so the getters never return null.
        serviceUrl = object.optString("url");
        userId = object.optString("userId");
        password = object.optString("password");
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
