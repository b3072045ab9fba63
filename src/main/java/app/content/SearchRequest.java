/*
 * Carries the state of one search: query text, section type, result offset, label, extra params,
 * base URL and the callbacks that receive results. Setters return this so calls can be chained.
 * buildQueryString turns the query and type into the string appended to the base URL.
 */
package app.content;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import app.callback.FacetListener;
import app.init.FeatureFlags;
import items.RoomItem.SectionType;
import listeners.ItemsCallback;

public class SearchRequest {

    private String query = "";
    private String label = "";
    private ItemsCallback itemsCallback;
    private Map<String, Object> params;
    private FacetListener listener;
    private SectionType type;
    private String baseUrl = "";
    /**
     * Zero-based index of the first result. setPage steps it in pages of 30, and reset sets it
     * back to 0.
     */
    public int offset;

    public SearchRequest(SectionType type) {
        this.offset = 0;
        this.params = new HashMap<>();
        this.type = type;
    }

    public FacetListener getListener() {
        return listener;
    }

    /**
     * For NONE only the encoded query is sent. Other types add the name from typeToString and the
     * language from FeatureFlags. For example, query "a b" with EVENTS gives
     * "?search=a%20b&type=event&language=" followed by that language.
     */
    public String buildQueryString() {
        if (type == SectionType.NONE) {
            return "?search=" + Uri.encode(query);
        }
        String language = FeatureFlags.getLanguage2();
        // A type that typeToString does not map produces an empty "type=" value rather than
        // omitting the parameter.
        return "?search=" + Uri.encode(query) + "&type=" + this.typeToString(type) + "&language" +
                "=" + language;
    }

    public ItemsCallback getItemsCallback() {
        return itemsCallback;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns the search type name for the given section type, or an empty string.
     */
    public String typeToString(SectionType type) {
        switch (type) {
            case EVENTS:
                return "event";
            case ROOMS:
                return "rooms";
            case FORMS:
                return "form";
            case NEWS:
                return "news";
            case DATABASES:
                return "database";
            case DIRECTORY:
                return "directory";
            default:
                return "";
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public SectionType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The site-wide search address (SharedValue) that the query string is appended to.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Clears only query, offset and items callback. Type, label, params, listener and base URL
     * survive, so the request can be reused for the same section.
     */
    public void reset() {
        this.query = "";
        this.offset = 0;
        this.itemsCallback = null;
    }

    /**
     * Pages are 1-based: page 1 gives offset 0 and page 3 gives 60. Nothing checks the range, so
     * page 0 would give -30.
     */
    public SearchRequest setPage(int page) {
        this.offset = (page - 1) * 30;
        return this;
    }

    public SearchRequest setItemsCallback(ItemsCallback itemsCallback) {
        this.itemsCallback = itemsCallback;
        return this;
    }

    public SearchRequest setListener(FacetListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * An empty string leaves the previous query in place, so reset is the way to clear it.
     * Whitespace-only text such as "  " passes the check and is trimmed to "". A null query throws
     * NullPointerException.
     */
    public SearchRequest setQuery(String query) {
        if (!query.equals("")) {
            this.query = query.trim();
        }
        return this;
    }

    /**
     * Stores the given map itself, replacing the one created in the constructor.
     */
    public void setParams( Map<String, Object> params) {
        this.params = params;
    }

    public void setType(SectionType type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
