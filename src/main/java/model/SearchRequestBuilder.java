/*
 * Holds the state of one catalogue search (query text, index and page offset) plus the
 * ItemsCallback to report to, and renders that state as a URL query string. Setters return the
 * builder so calls can be chained, and reset clears all four instance fields. fieldLabels maps
 * localized field names from the app resources to index codes.
 */
package model;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import listeners.ItemsCallback;

public class SearchRequestBuilder {

    private static String textParam = "text";
    private static String fieldsParam = "fields";
    private static String indexParam = "index";
    private static String offsetParam = "offset";
    private static String limitParam = "limit";
    private static String emptyValue = "";
    private String query = "";
    private String index = "";
    private int offset = 0;
    private ItemsCallback library;

    /**
     * Filled when the class is first loaded, so StacksApp.getInstance() must already return the
     * running application by then. The keyword field maps to the empty index, and ISSN and ISBN
     * share one code.
     */
    public static final Map<String, String> fieldLabels = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_keyword), emptyValue);
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_title), "T");
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_subject), "D");
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_author), "A");
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_issn), ".");
        put(StacksApp.getInstance().getResources().getString(R.string.sf_field_isbn), ".");
    }});

    /**
     * Returns an empty string for null. UTF-8 is a charset every Java platform supports, so the
     * catch branch is not reached in practice.
     */
    private String encodeParam(String value) {
        if (value != null) {
            try {
                // URLEncoder applies form encoding, so spaces become plus signs.
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // ignored
            }
        }
        return "";
    }

    public String buildUrl() {
        // Only the query is encoded; index is inserted exactly as stored.
        String queryString = encodeParam(query);
        // For example, query "war peace", index "T" and page 2 give
        // ?deleted=false&suppressed=false&text=war+peace&index=T&fields=default,varFields&limit=30&offset=30.
        String sub = "?deleted=false&suppressed=false&" + textParam  + "=" + queryString;
        sub += "&" + indexParam + "=" + index;
        sub += "&" + fieldsParam + "=default,varFields";
        // This page size of 30 must match the multiplier used in setPage, or pages would overlap
        // or skip records.
        sub += "&" + limitParam + "=30";
        sub += "&" + offsetParam + "=" + offset;
        return sub;
    }

    public ItemsCallback getLibrary() {
        return library;
    }

    public String getQuery() {
        return query;
    }

    public void reset() {
        query = "";
        offset = 0;
        index = emptyValue;
        library = null;
    }

    public SearchRequestBuilder setLibrary(ItemsCallback library) {
        this.library = library;
        return this;
    }

    public SearchRequestBuilder setIndex(String index) {
        // Null is stored as the empty index, so buildUrl never writes the text null.
        this.index = (index == null) ? emptyValue : index;
        return this;
    }

    public SearchRequestBuilder setQuery(String query) {
        // Leading and trailing spaces are dropped before encoding; null becomes an empty query.
        this.query = (query == null) ? "" : query.trim();
        return this;
    }

    public SearchRequestBuilder setPage(int page) {
        // Pages are 1-based: page 1 gives offset 0 and page 3 gives 60. Page 0 or below gives a
        // negative offset.
        this.offset = (page - 1) * 30;
        return this;
    }
}
