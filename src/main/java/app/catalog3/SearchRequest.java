/*
 * Defines the searchable indexes and builds a default SearchRequest with one SearchTerm per index.
 */
package app.catalog3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.ItemList;

public class SearchRequest extends ItemList<SearchTerm> {
    public static String defaultIndex = "Index";
    /**
     * LinkedHashMap keeps insertion order, so createDefault adds terms in the order listed,
     * Keyword first and ISSN last. The unmodifiable wrapper makes the map read-only.
     */
    public static final Map<String,String> searchIndexes = Collections.unmodifiableMap(
            new LinkedHashMap<String, String>() {{
                put("Keyword","srw.kw");
                put("Title","srw.ti");
                put("Author","srw.au");
                put("Subject","srw.su");
                put("Publisher","srw.pb");
                put("ISBN","srw.bn");
                put("ISSN","srw.in");
            }});

    public SearchRequest(String name, String title) {
		super(name, title);
	}	public static SearchRequest createDefault() {
		// Uses defaultIndex for both name and title. Because that field can be reassigned, the
		// value it holds at call time is the one used.
		SearchRequest searchRequest = new SearchRequest(defaultIndex,defaultIndex);
		for(Map.Entry<String,String> entry : searchIndexes.entrySet()) {
			String key = entry.getKey();
            String value = entry.getValue();
            searchRequest.addItem(new SearchTerm(key,value));
		}
		return searchRequest;
	}
	@Override
	public int getCount() {
		return 0;
	}
}
