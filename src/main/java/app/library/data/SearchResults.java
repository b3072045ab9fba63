/*
 * Parses one search response, stored as JSON text under the Payload key of a Bundle, into a page
 * of SearchRecord objects plus its facets. The constructor reads the paging counters from info,
 * converts each docs entry and derives the current page from the first index. It keeps only the
 * facets named rtype. nextPage and previousPage compute neighbouring page numbers that wrap around
 * at the ends, and getResultsSummary turns the counters into a localized summary line.
 */
package app.library.data;

import android.os.Bundle;

import app.config.SearchResultsSource;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;
import util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Wraps API JSON results
 */
public class SearchResults extends SearchResultsSource {

	/**
	 * total counts matches across all pages; first and last are the positions of this page's
	 * records as reported in info.
	 */
	private int total;
	private int first;
	private int last;
	private ArrayList<Object> results;
	private ArrayList<Object> facets;
	private int currentPage;
	/**
	 * Echoed back in the summary strings.
	 */
	private String query;

	/**
	 * An error payload returns early, so total, first and last stay 0 and currentPage stays 1.
	 */
	public SearchResults(Bundle bundle, String query) throws JSONException {

		results = new ArrayList<>();
		facets = new ArrayList<>();

		currentPage = 1;
		this.query = query;

		JSONObject searchResults = JsonUtils.toJsonObject(bundle.getString("Payload"));

		String errorMessage = searchResults.optString("errorMessage", null);
		// Any errorMessage key counts as an error, even an empty one, because null is returned
		// only when the key is absent.
		if (errorMessage != null) {
			String errorCode = searchResults.optString("errorCode");
			// An error response leaves the result list empty
			return;
		}

		JSONObject info = searchResults.optJSONObject("info");
		total = info.optInt("total", 0);
		first = info.optInt("first", 0);
		last = info.optInt("last", 0);

		// docs and facets are required: getJSONArray throws JSONException, and the constructor
		// passes it on to the caller.
		JSONArray array = searchResults.getJSONArray("docs");
		for (int i = 0; i < array.length(); i++) {
			results.add(new SearchRecord(array.optJSONObject(i)));
		}

		if(results.size() > 0) {
			// The page is ceil(first / LIMIT): first = 31 gives 31/30 ≈ 1.03, page 2, and first =
			// 30 gives page 1. With no records, currentPage stays 1.
			double currentPageFloat = ((double)first) / ((double) SearchQuery.LIMIT);
			currentPage = (int)Math.ceil(currentPageFloat);
		}

		array = searchResults.getJSONArray("facets");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			// Only the rtype facet becomes a Facet; all others are dropped.
			if (object.getString("name").equals("rtype"))
				facets.add(new Facet(object));
		}
	}

	@Override
	public ArrayList<Object> getResults() {
		return results;
	}

	@Override
	public int getTotalCount() {
		return total;
	}

	public ArrayList<Object> getFacets() {
		return facets;
	}


	/**
	 * The last page is ceil(total / LIMIT), and from there the next page wraps to 1. With total 95
	 * the last page is 4, so page 2 gives 3 and page 4 gives 1.
	 */
	public int nextPage() {
		double lastPageFloat = ((double)total) / ((double) SearchQuery.LIMIT);
		int lastPage =  (int)Math.ceil(lastPageFloat);

		if(currentPage == lastPage)
			return 1;
		else
			return currentPage + 1;
	}

	/**
	 * Wraps the other way: from page 1 it returns the last page, which is 4 when total is 95.
	 */
	public int previousPage() {
		if(currentPage == 1){
			double lastPageFloat = ((double)total) / ((double) SearchQuery.LIMIT);
			int lastPage =  (int)Math.ceil(lastPageFloat);
			return lastPage;
		}
		else
			return currentPage - 1;
	}

	public String getResultsSummary() {
		if (results.size() == 0) {
			// With no records the summary names only the query; otherwise it fills first, last,
			// total and query into the range string in that order.
			return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, query);
		} else {
			return StacksApp.getInstance().getResources().getString(R.string.SEARCH_RESULTS_RANGE, first, last, total, query);
		}
	}

	static {
		Map<String, String> m = new LinkedHashMap<String, String>() {{
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_title),"stitle");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_date_desc),"scdate");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_date_asc),"scdate2");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_author),"screator");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_popularity),"popularity");
		}};
		Collections.unmodifiableMap(m);
	}

}
