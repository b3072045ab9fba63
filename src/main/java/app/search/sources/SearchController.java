/*
 * Runs entity searches for one section type and routes the responses back to the caller. The
 * sources and callers set up the static searchState request. runSearch sends it through an
 * EntitySearchRequest with this controller as listener. onRequestComplete parses the response into
 * the static currentSearch and calls either the ItemsCallback or the FacetListener stored on that
 * request. Filter actions go to the singleton source for the section type, which updates its
 * selections and runs the search again. Because searchState and currentSearch are static,
 * constructing a controller or handling a response replaces them for every controller.
 */
package app.search.sources;

import android.os.Bundle;

import app.callback.ArrayParser;
import app.callback.FacetListener;
import app.config.SearchResultsSource;
import app.search.EntitySearchRequest;
import app.search3.FiltersDialogFragment;
import app.content.SearchRequest;
import app.content.SearchResults;
import model.DefaultParser;
import items.DatabasesParser;
import items.DirectoryParser;
import items.EventsParser;
import items.NewsParser;
import items.RoomItem;
import request.BaseRequest2;
import request.EventListener;
import singleton.SharedValue;
import listeners.ItemsCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

// create the proper parser and return the parsed results.
// create the search request, return the results
public class SearchController implements EventListener {

    /**
     * Accumulates whatever addResults passes in. The search-starting and filter methods clear it.
     */
    private List<Object> results = new ArrayList<>();
	static public SearchResults currentSearch;
	static public SearchController instance;
    static private SearchRequest searchState = new SearchRequest(RoomItem.SectionType.NONE);
	private RoomItem.SectionType sourceType;
	private ArrayParser parser;



	static {
		Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
			put("SOLR_HAS_SEARCH", true);
		}});
	}

	public static synchronized SearchController getInstance() {
		if (instance == null) {
			instance = new SearchController(RoomItem.SectionType.NONE, new DefaultParser());
		}
		return instance;
	}

	/**
	 * Replaces the shared searchState with a fresh request for this type, using the URL in
	 * SharedValue. It also replaces the shared currentSearch with empty results built on the given
	 * parser.
	 */
	public SearchController(RoomItem.SectionType sourceType, ArrayParser parser) {
		new ArrayList<>();
		this.sourceType = sourceType;
		this.parser = parser;
		this.searchState = new SearchRequest(sourceType);
		this.searchState.setBaseUrl(SharedValue.instance().getValue());
		SearchController.currentSearch = new SearchResults(this.sourceType, this.parser);
	}

	// get the sourceController for the current search.
	// use this for getting the filters etc.
	public FiltersDialogFragment.FilterData getSourceController() {
		FiltersDialogFragment.FilterData result;
		switch (sourceType) {
			case EVENTS:
				result = EventsSource.getInstance();
				break;
			case NEWS:
				result = NewsSource.getInstance();
				break;
			case DATABASES:
				result = DatabaseSource.getInstance();
				break;
			case DIRECTORY:
				result = DirectorySource.getInstance();
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + sourceType);
		}
		return result;
	}

    /**
     * Builds a new parser for each entity response, separate from the parser given to the
     * constructor. Types other than the four throw, and onRequestComplete catches that as a
     * failure.
     */
    private  ArrayParser createSource() {
		ArrayParser source;

		switch (sourceType) {
			case EVENTS:
				source = new EventsParser();
				break;
			case NEWS:
				source = new NewsParser();
				break;
			case DATABASES:
				source = new DatabasesParser();
				break;
			case DIRECTORY:
				source = new DirectoryParser();
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + sourceType);
		}
		return source;
	}

	public static SearchResultsSource getCurrentSearch() { return currentSearch; }

	public static String getCurrentQuery() { return currentSearch.getResultsTitle(); }

	/**
	 * The URL is also stored in SharedValue, which the sources read as their base URL whenever a
	 * filter is chosen.
	 */
	public static void setSearchUrl(String url) {
		SharedValue.instance().setValue(url);
		searchState.setBaseUrl(url);
	}
    public SearchRequest getSearchState() { return searchState; };
    public void setSearchState(SearchRequest searchState) { this.searchState = searchState; }

    public void addResults(List<Object> results) {
		this.results.addAll(results);
	}
    public List<Object> getResults() { return this.results; }


	@Override
	public void onRequestComplete(BaseRequest2 request, Bundle bundle) {
    	// INTERNAL_SEARCH responses use the constructor's parser and report to the ItemsCallback.
    	// ENTITY_REQUEST responses use a fresh parser and report to the FacetListener. An empty
    	// result or any exception while parsing ends in the no-results or failure call. Other
    	// event types are ignored.
    	if(request.getEventType() == BaseRequest2.EventType.INTERNAL_SEARCH) {
			try {
				SearchController.currentSearch = new SearchResults(sourceType, parser);
				SearchController.currentSearch.parseResponse(bundle, searchState.getQuery());

				if(currentSearch.getResults().size() == 0) {
					searchState.getItemsCallback().onNoResults("could not get internal results");
					return;
				}
				searchState.getItemsCallback().onItemsLoaded();
			}
			catch(Exception ex) {
				searchState.getItemsCallback().onNoResults("Could not get internal results");
			}
		}
		else if(request.getEventType() == BaseRequest2.EventType.ENTITY_REQUEST) {
			try {
				ArrayParser source = createSource();
				SearchController.currentSearch = new SearchResults(sourceType, source);
				SearchController.currentSearch.parseResponse(bundle, searchState.getQuery());

				if(currentSearch.getTypedResults().size() == 0) {
					searchState.getListener().onFailure("could not get results");
					return;
				}
				searchState.getListener().onItems(currentSearch.getTypedResults());
			}
			catch(Exception ex) {
				searchState.getListener().onFailure("Could not get results");
			}
		}
	}

	/**
	 * The next page comes from currentSearch, so it must already be set, as it is after a
	 * completed search. The query and filters already on searchState are kept.
	 */
	public void search(FacetListener facetListener) {
		int newStart = currentSearch.getNextPage();
		searchState.setPage(newStart);
		searchState.setListener(facetListener);
		runSearch();
	}
	public void searchWithParams(ItemsCallback callback) {
		int newStart = currentSearch.getNextPage();
		searchState.setPage(newStart);
		searchState.setItemsCallback(callback);
		runSearch();
	}

	public void loadMore(ItemsCallback callback) {
		// Unlike search, this goes back to the previous page rather than on to the next.
		int newStart = currentSearch.getPreviousPage();
		searchState.setPage(newStart);
		searchState.setItemsCallback(callback);
		runSearch();
	}

	/**
	 * Returns 0 while currentSearch is null, as it is right after resetAndLoad.
	 */
	public Integer getResultCount() {
    	return currentSearch != null ? currentSearch.getTotalCount() : 0;
	}

	public void searchAll(FacetListener facetListener) {
    	searchByText("", facetListener);
	}

	/**
	 * Drops the results and the current search, then lets the section's source clear its filters
	 * and run the search again.
	 */
	public void resetAndLoad(FacetListener facetlistener) {
		results.clear();
		if(SearchController.currentSearch != null)
			SearchController.currentSearch = null;
		switch (sourceType) {
			case EVENTS:
				EventsSource.getInstance().reset(facetlistener);
				break;
			case NEWS:
				NewsSource.getInstance().reset(facetlistener);
				break;
			case DATABASES:
				DatabaseSource.getInstance().reset(facetlistener);
				break;
			case DIRECTORY:
				DirectorySource.getInstance().reset(facetlistener);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + sourceType);
		}
	}

	/**
	 * Keeps only the query across the reset, then sends a new search with the given callback.
	 */
	public void applyFilters(ItemsCallback callback) {
		results.clear();
		String query = searchState.getQuery();
		searchState.reset();
		searchState.setQuery(query);
    	searchState.setItemsCallback(callback);
		runSearch();
	}

    public void runSearch() {
		EntitySearchRequest request = new EntitySearchRequest(this, searchState);
		request.search();
	}

	public void selectOption(int group_index, int option_index, FacetListener cb){
		results.clear();
		switch (sourceType) {
			case EVENTS:
				EventsSource.getInstance().selectOption(group_index, option_index, cb);
				break;
			case NEWS:
				NewsSource.getInstance().selectOption(group_index, option_index, cb);
				break;
			case DATABASES:
				DatabaseSource.getInstance().selectOption(searchState.getQuery(), group_index, option_index, cb);
				break;
			case DIRECTORY:
				DirectorySource.getInstance().selectOption(group_index, option_index, cb);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + sourceType);
		}
	}

	/**
	 * Starts from a cleared request with the given query and page, marked with this controller's
	 * type.
	 */
	public void startSearch(FacetListener facetListener, String query, int start) {
		results.clear();
		searchState.reset();
		searchState.setQuery(query)
				.setPage(start)
				.setListener(facetListener);
		searchState.setType(this.sourceType);
		EntitySearchRequest request = new EntitySearchRequest(this, searchState);
		request.search();
	}
	public void searchWithQuery(ItemsCallback callback, String query, int start){
		results.clear();
		searchState.reset();
		searchState.setQuery(query)
				.setPage(start)
				.setItemsCallback(callback);
		searchState.setType(this.sourceType);
		EntitySearchRequest request = new EntitySearchRequest(this, searchState);
		request.search();
	}
	/**
	 * Only events and news have date ranges; other types throw.
	 */
	public void selectDateRange(Calendar from, Calendar to, FacetListener facetlistener) {
		results.clear();
		switch (sourceType) {
			case EVENTS:
				EventsSource.getInstance().selectDateRange(from, to, facetlistener);
				break;
			case NEWS:
				NewsSource.getInstance().selectDateRange(from, to, facetlistener);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + sourceType);
		}
	}

	/**
	 * Always starts at page 1; searchAll calls this with an empty query.
	 */
	public void searchByText(String query, FacetListener facetListener) {
		startSearch(facetListener, query,1);
	}

	public void searchWithFilters(String query, ItemsCallback callback) {
		searchWithQuery(callback, query, 1);
	}
}
