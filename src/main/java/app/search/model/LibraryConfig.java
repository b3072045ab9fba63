/*
 * Reads a library's search configuration from one JSON object in the constructor: endpoints,
 * profile, credentials, link parameters, button switches, and the expander and limiter settings.
 * These are exposed through plain getters. Missing strings fall back to optString's default and
 * every missing switch to false, so an incomplete config turns features off rather than failing.
 * No method reassigns a field after construction.
 */
package app.search.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.PageMath;

public class LibraryConfig {
    private String endPoint;
    private String authEndPoint;
    private String profile;
    private String userName;
    private String password;
    private String plinkAuthType;
    private String plinkCustId;
    private String plinkGroupId;
    private boolean searchDisplayEdsPlink;

    private boolean buttonConnect;
    private boolean buttonReadMore;
    private boolean buttonEdsReadOnline;
    private boolean buttonCatalog;
    private boolean researchStarter;

    private boolean searchEdsExpandersToggle;
    private List<String> expanders;
    private HashMap<String, String> expandersMap;

    private boolean limitersToggle;
    private List<String> limiters;
    private Map<String, String> limitersMap;


    public LibraryConfig(JSONObject config) {

        endPoint = config.optString("endPoint");
        authEndPoint = config.optString("authEndPoint");
        profile = config.optString("profile");
        config.optString("orgId");

        // The user name and password are stored exactly as read, with no encoding or checking
        // here.
        userName = config.optString("userName");
        password = config.optString("password");
        // The plink_* strings are kept next to the search_display_eds_plink switch read below.
        // Each has its own getter, so callers read the switch and the parameters separately.
        plinkAuthType = config.optString("plink_authtype");
        plinkCustId = config.optString("plink_custid");
        plinkGroupId = config.optString("plink_groupid");
        searchDisplayEdsPlink = config.optBoolean("search_display_eds_plink", false);
        // Each button_* key becomes one boolean, and a key that is missing or not a boolean leaves
        // the feature off.
        buttonConnect = config.optBoolean("button_connect", false);
        buttonReadMore = config.optBoolean("button_read_more", false);
        buttonEdsReadOnline = config.optBoolean("button_eds_read_online", false);
        buttonCatalog = config.optBoolean("button_catalog", false);
        researchStarter = config.optBoolean("research_starter", false);

        // Expanders come in three parts: a toggle switch, a map read from a JSON object, and a
        // name list read from a JSON array. Limiters below repeat the same pattern with parallel
        // keys. What the map and list hold for a missing key is up to PageMath.
        searchEdsExpandersToggle = config.optBoolean("stacks_search_eds_expanders_toggle", false);
        expandersMap = PageMath.toMap(config.optJSONObject("stacks_search_eds_expanders_list"));
        expanders = PageMath.toStringList(config.optJSONArray("stacks_search_eds_expanders"));

        limitersToggle = config.optBoolean("stacks_search_eds_limiters_toggle", false);
        limitersMap = PageMath.toMap(config.optJSONObject("stacks_search_eds_limiters_list"));
        limiters = PageMath.toStringList(config.optJSONArray("stacks_search_eds_limiters"));
    }

    public String getAuthEndPoint() {
        return authEndPoint;
    }

    public boolean isCatalogButtonEnabled() {
        return buttonCatalog;
    }

    public List<String> getExpanders() {
        return expanders;
    }

    public List<String> getLimiters() {
        return limiters;
    }

    public String getEndPoint() {
        return endPoint;
    }

    /**
     * The expander map is declared as HashMap while the limiter map is Map. Because the assignment
     * above compiles, PageMath.toMap yields a HashMap, and callers of getExpandersMap rely on that
     * concrete type.
     */
    public HashMap<String, String> getExpandersMap() { return expandersMap; }

    public Map<String, String> getLimitersMap() { return limitersMap; }

    public String getPassword() {
        return password;
    }

    public String getPlinkAuthType() {
        return plinkAuthType;
    }

    public String getPlinkCustId() {
        return plinkCustId;
    }

    public String getPlinkGroupId() {
        return plinkGroupId;
    }

    public String getProfile() {
        return profile;
    }

    public boolean isResearchStarterEnabled() {
        return researchStarter;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isConnectButtonEnabled() {
        return buttonConnect;
    }

    public boolean isEdsExpandersToggleEnabled() {
        return searchEdsExpandersToggle;
    }

    public boolean isLimitersToggleEnabled() {
        return limitersToggle;
    }

    public boolean isReadMoreButtonEnabled() {
        return buttonReadMore;
    }

    public boolean isEdsReadOnlineButtonEnabled() {
        return buttonEdsReadOnline;
    }

    public boolean isSearchEdsPlinkEnabled() {
        return searchDisplayEdsPlink;
    }
}
