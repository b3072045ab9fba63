/*
 * Holds a library's connection settings copied once from a JSON object. Missing string keys become
 * "" and a missing showDisplayName becomes false, so no getter returns null.
 */
package app.catalog;

import org.json.JSONObject;

public class LibraryConfig {
    private boolean showDisplayName;
    private String displayName;
    private String oAuthUrl;
    private String discoveryUrl;
    private String circulationUrl;
    private String oAuthCirculationUrl;
    private String librariesUrl;
    private String discoveryKey;
    private String circulationKey;
    private String libraryId;
    private String websiteId;
    private String authorizationName;

    public LibraryConfig(JSONObject config) {
        showDisplayName = config.optBoolean("showDisplayName");
        displayName = config.optString("displayName");
        oAuthUrl = config.optString("oAuthUrl");
        discoveryUrl = config.optString("discoveryUrl");
        circulationUrl = config.optString("circulationUrl");
        // JSON keys are case-sensitive, so this value is read only from the exact key
        // "oAuthCirculationURL", whose capitalization differs from "oAuthUrl".
        oAuthCirculationUrl = config.optString("oAuthCirculationURL");
        librariesUrl = config.optString("librariesUrl");
        discoveryKey = config.optString("discoveryKey");
        circulationKey = config.optString("circulationKey");
        libraryId = config.optString("libraryId");
        websiteId = config.optString("websiteId");
        authorizationName = config.optString("authorizationName");
    }

    public String getAuthorizationName() {
        return authorizationName;
    }

    public String getCirculationUrl() {
        return circulationUrl;
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCirculationKey() {
        return circulationKey;
    }

    public String getDiscoveryKey() {
        return discoveryKey;
    }

    public String getLibrariesUrl() {
        return librariesUrl;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getOAuthCirculationUrl() {
        return oAuthCirculationUrl;
    }

    public String getOAuthUrl() {
        return oAuthUrl;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public boolean isShowDisplayName() {
        return showDisplayName;
    }
}
