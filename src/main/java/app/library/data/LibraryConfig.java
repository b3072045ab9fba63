/*
 * Reads library connection settings from a JSON object after the VolumeHoldInfo constructor has
 * seen the same object. It exposes the service URLs, API keys, institution code, search scope and
 * view as strings.
 */
package app.library.data;

import org.json.JSONObject;

import library.holds.VolumeHoldInfo;

public class LibraryConfig extends VolumeHoldInfo {

    private String scope;
    private String view;
    private String institutionCode;
    private String almaUrl;
    private String primoUrl;
    private String primoApiKey;
    private String usersApiKey;

    public LibraryConfig(JSONObject config) {
        super(config);
        // Every setting is read with optString, so a missing key leaves "" rather than null. The
        // JSON keys spell the API key names with an uppercase API suffix, unlike the fields.
        almaUrl = config.optString("almaUrl");
        primoUrl  = config.optString("primoUrl");
        primoApiKey = config.optString("primoAPIKey");
        String bibApiKey = config.optString("bibAPIKey");
        String configurationApiKey = config.optString("configurationAPIKey");
        usersApiKey = config.optString("usersAPIKey");
        institutionCode = config.optString("institutionCode");
        scope = config.optString("scope");
        view = config.optString("view");
    }

    public String getInstitutionCode() {
        return institutionCode;
    }

    public String getAlmaUrl() {
        return almaUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getView() {
        return view;
    }

    public String getPrimoUrl() {
        return primoUrl;
    }

    public String getPrimoApiKey() {
        return primoApiKey;
    }

    public String getUsersApiKey() {
        return usersApiKey;
    }
}
