// Stands in for the Piwik tracker SDK's TrackerConfig (the server URL, site id and name of a
// tracker); the tracker SDK is not served.
package tracking;

public class TrackerConfig {
    private final String apiUrl;
    private final int siteId;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public int getSiteId() {
        return siteId;
    }
}
