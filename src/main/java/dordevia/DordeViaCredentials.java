package dordevia;

import org.json.JSONObject;

/**
 * The account of the DordeVia service (reviews, covers): its address, user and password. Missing
 * keys become empty strings through optString. The password comes from the "pass" key.
 */
public class DordeViaCredentials {
    private String serviceUrl;
    private String userId;
    private String password;

    public DordeViaCredentials(JSONObject object) {
        serviceUrl = object.optString("url");
        userId = object.optString("user");
        password = object.optString("pass");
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
