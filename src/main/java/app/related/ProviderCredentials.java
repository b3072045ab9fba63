/*
 * Holds the url, user and pass values read from a JSON object. optString returns absent keys as
 * empty strings rather than null.
 */
package app.related;

import org.json.JSONObject;

public class ProviderCredentials {
    private String user;
    private String password;
    private String url;

    public ProviderCredentials(JSONObject object) {
        url = object.optString("url");
        user = object.optString("user");
        password = object.optString("pass");
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public String getUrl() {
        return url;
    }
}
