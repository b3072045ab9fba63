/*
 * Builds the query-string fragment for a library search from settings made through chained
 * setters: free text, an optional field restriction, facet filters, a sort label and a 1-based
 * page. build reads that state and the provider credentials from AccountManager. It appends the q,
 * sort, limit, offset and view parameters, plus scope and vid when they are configured. Field and
 * sort choices arrive as display labels and are turned into codes through FIELD_CODES and
 * SORT_CODES, which are filled from app string resources when the class loads. reset returns every
 * setting to its starting value so one instance can be reused.
 */
package app.library.data;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import app.account.AccountManager;
import listeners.ItemsCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description Builder for a library search query string
 */
public class SearchQuery {

	/**
	 * Page size, sent as limit and used to turn a page number into an offset; SearchResults
	 * divides by it too, so both sides depend on the same value.
	 */
	public static final int LIMIT = 30;

	/**
	 * Maps localized field labels, as shown to the user, to the codes placed in the query;
	 * LinkedHashMap keeps insertion order for anyone iterating the labels.
	 */
	public static final Map<String, String> FIELD_CODES;
	static {
		// Resources are read at class load, so the StacksApp instance must be available before
		// SearchQuery is first touched.
		Map<String, String> m = new LinkedHashMap<String, String>() {{
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_creator),"creator");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_title),"title");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_subject),"sub");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_abstract),"abstract");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_issn),"issn");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_field_isbn),"isbn");
		}};
		FIELD_CODES = Collections.unmodifiableMap(m);
	}

	/**
	 * Same label-to-code scheme for sort orders; setSortKey expects one of these labels.
	 */
	public static final Map<String, String> SORT_CODES;
	static {
		Map<String, String> m = new LinkedHashMap<String, String>() {{
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_title),"stitle");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_date_desc),"scdate");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_date_asc),"scdate2");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_author),"screator");
			put(StacksApp.getInstance().getResources().getString(R.string.sf_sort_popularity),"popularity");
		}};
		SORT_CODES = Collections.unmodifiableMap(m);
	}

	private ItemsCallback scope;
	/**
	 * A single space rather than an empty string, so build always emits a search term; setText and
	 * reset restore this value.
	 */
	private String text = " ";
	private String searchField = null;
	private String sortKey = null;
	private List<String> facetFilters = new ArrayList<>();
	private int page = 1;


	/**
	 * Commas separate the parts of a clause such as any,contains,term, so they become spaces
	 * before URL-encoding: "cats, dogs" becomes "cats  dogs" and then "cats++dogs". Null input,
	 * and the UTF-8 exception path, give an empty string.
	 */
	private String encode(String unsafe) {
		if (unsafe == null)
			return "";
		unsafe = unsafe.replace(",", " ");
		try {
			return URLEncoder.encode(unsafe, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Facet clauses are kept in call order and appended after the search terms; only the value is
	 * encoded, so facetType goes in as given. Adding the same pair twice adds the clause twice.
	 */
	public SearchQuery addFacet(String facetType, String facetValue) {
		/* ;facet_rtype,exact,mnuscript */
		String facetFilter = ";facet_" + facetType + ",exact," + encode(facetValue);
		facetFilters.add(facetFilter);
		return this;
	}

	public String build() {
		StringBuilder queryString = new StringBuilder();
		//&q=any,contains,cats
		String encodedText = encode(text);
		// The default text " " encodes to "+", so a blank search yields &q=any,contains,+.
		queryString.append(String.format("&q=any,contains,%s", encodedText));

		// searchField must be a FIELD_CODES key; the clause repeats the same encoded text
		// restricted to that field and is joined to the any clause with a semicolon.
		if (searchField != null)
			queryString.append(String.format(";%s,contains,%s", FIELD_CODES.get(searchField), encodedText));
		for (String facetFilter : facetFilters)
			queryString.append(facetFilter);
		if(sortKey != null) {
			queryString.append(String.format("&sort=%s", SORT_CODES.get(sortKey)));
		}
		queryString.append(String.format("&limit=%d", LIMIT));
		// Pages are 1-based: page 3 gives offset (3-1)*30 = 60.
		queryString.append(String.format("&offset=%d", (page - 1) * LIMIT));
		queryString.append("&view=full");

		LibraryConfig config = AccountManager.getProviderCredentials();
		// scope and vid are added only as a pair, when both are non-null and non-empty.
		if (config.getScope() != null && !config.getScope().isEmpty() && config.getView() != null && !config.getView().isEmpty()) {
			queryString.append(String.format("&scope=%s&vid=%s", config.getScope(), config.getView()));
		}

		return queryString.toString();
	}

	public ItemsCallback getScope() {
		return scope;
	}

	public String getText() {
		return text;
	}

	public void reset() {
		text = " ";
		searchField = null;
		sortKey = null;
		page = 1;

		scope = null;
		// A fresh list is assigned, so facets added before reset never reach later builds.
		facetFilters = new ArrayList<>() ;
	}

	public SearchQuery setSearchField(String field) {
		searchField = field;

		return this;
	}

	public SearchQuery setPage(int page) {
		this.page = page;
		return this;
	}

	/**
	 * Stores the callback only; build never reads it, and it is separate from the scope parameter
	 * taken from the provider credentials.
	 */
	public SearchQuery setScope(ItemsCallback scope) {
		this.scope = scope;
		return this;
	}

	/**
	 * Trims the text; null or all-whitespace input falls back to the single-space default.
	 */
	public SearchQuery setText(String text) {
		if (text != null) {
			this.text = text.trim();
			if (this.text.isEmpty())
				this.text = " ";
		} else {
			this.text = " ";
		}
		return this;
	}

	public SearchQuery setSortKey(String key) {
		sortKey = key;
		return this;
	}
}
