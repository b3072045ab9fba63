// Stands in for the Piwik tracker SDK's QueryParams (the query parameters of a tracking request);
// the tracker SDK is not served.
package tracking;

public enum TrackingParameter {
    SITE_ID("idsite"),
    RECORD("rec"),
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n"),
    EVENT_VALUE("e_v"),
    SEARCH_KEYWORD("search"),
    SEARCH_CATEGORY("search_cat"),
    SEARCH_NUMBER_OF_HITS("search_count"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar");

    private final String value;

    TrackingParameter(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
