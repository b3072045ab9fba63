/*
 * Holds the review URL read from JSON; optString gives an empty string when "url" is absent.
 */
package app.reviews;

import org.json.JSONObject;

public class ChiliFreshCredentials {

    private String url;

    public ChiliFreshCredentials(JSONObject jsonObject) {
        this.url = jsonObject.optString("url");
    }

    public String getUrl() {
        return this.url;
    }
}
