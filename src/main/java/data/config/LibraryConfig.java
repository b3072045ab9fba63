/*
 * Holds the url and client values read from a JSON config; optString gives an empty string when a
 * key is missing.
 */
package data.config;

import org.json.JSONObject;

public class LibraryConfig {
    private String url;
    private String client;

    public LibraryConfig(JSONObject jsonConfig)
    {
        url = jsonConfig.optString("url");
        client = jsonConfig.optString("client");
    }

    public String getClient()
    {
        return client;
    }

    public String getUrl()
    {
        return url;
    }
}
