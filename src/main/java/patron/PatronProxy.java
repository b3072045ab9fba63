package patron;

import org.json.JSONObject;

/**
 * The SIP2 proxy the app logs patrons in through: the HTTP service that speaks SIP2 to the ILS.
 * Read from the "providerCredentials" of the sip2 ILS provider; a missing "url" is "".
 */
public class PatronProxy {

    private String url;

    public PatronProxy(JSONObject credentials) {
        // A null credentials object also leaves the url as "".
        url = (credentials == null) ? "" : credentials.optString("url", "");
    }

    /**
     * The proxy's base address, without a trailing path, e.g. https://sip.example.org/api.
     */
    public String getUrl() {
        return url;
    }
}
