/*
 * Builds the relative search path for the products endpoint through chained setters. build joins
 * the search type, the encoded query, the sort, the optional filters, a fixed limit of 30 and the
 * offset for the page. The collection is only carried along for callers and takes no part in the
 * URL; reset returns every field to its starting value.
 */
package app.catalog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import listeners.ItemsCallback;

public class SearchUrlBuilder {

	private String formats = "";
	private String availability = "";
	private String query = "";
	private String sort = "";
	private String searchType = "";
	private int offset = 0;
	private ItemsCallback collection;

	/**
	 * Null gives ""; spaces become '+', so "cats dogs" is encoded as "cats+dogs".
	 */
	private String encode(String query) {

		if (query == null) {
			return "";
		}

		try {
			return URLEncoder.encode(query, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
		}

		return "";
	}

	public String build() {

		String url;

		// The Keyword default is written back into the field, so it stays set for later builds
		// until reset or searchType changes it.
		if (searchType == null || searchType.isEmpty()) {
			searchType = SEARCH_TYPES.get("Keyword");
		}

		url = String.format("/products?%s=%s", this.searchType, this.encode(this.query));

		if (sort != null && sort.isEmpty() == false) {
			url += "&sort=" + this.sort;
		}
		else {
			url += "&sort=" + SORT_OPTIONS.get("Relevancy");
		}

		// formats and availability, like sort, are appended as given without encoding, so they
		// must already be URL-ready values.
		if (formats != null && formats.isEmpty() == false) {
			url += "&formats=" + formats;
		}

		if (availability != null && availability.isEmpty() == false) {
			url += "&availability=" + availability;
		}

		// For example, query(" cats ").page(2) builds
		// "/products?q=cats&sort=relevancy:desc&limit=30&offset=30".
		url += "&limit=" + 30;

		url += "&offset=" + offset;

		return url;
	}

	public ItemsCallback getCollection() {
		return collection;
	}

	public String getQuery() {
		return query;
	}

	public void reset() {

		query = "";
		offset = 0;
		sort = "";
		searchType = "";
		formats = "";
		availability = "";
		collection = null;
	}

	public SearchUrlBuilder availability(String availability) {

		this.availability = availability;

		return this;
	}

	public SearchUrlBuilder formats(String formats) {

		this.formats = formats;

		return this;
	}

	public SearchUrlBuilder byIdentifier() {

		this.searchType = SEARCH_TYPES.get("Identifier");

		return this;
	}

	public SearchUrlBuilder page(int page) {

		// Pages are 1-based: page 1 gives offset 0 and page 3 gives offset 60.
		this.offset = (page - 1) * 30;

		return this;
	}

	public SearchUrlBuilder collection(ItemsCallback collection) {

		this.collection = collection;

		return this;
	}

	public SearchUrlBuilder query(String query) {

		// Trimmed so surrounding spaces never reach the encoded query; null becomes "".
		this.query = query == null ? "" : query.trim();

		return this;
	}

	public SearchUrlBuilder searchType(String searchType) {

		this.searchType = searchType;

		return this;
	}

	public SearchUrlBuilder sort(String sort) {

		this.sort = sort;

		return this;
	}

	/**
	 * Maps display names to request values; LinkedHashMap keeps the listed order, and the wrapper
	 * makes each map read-only.
	 */
	public static final Map<String, String> SEARCH_TYPES = Collections.unmodifiableMap(
			new LinkedHashMap<String, String>() {
				{
					put("Keyword", "q");
					put("Identifier", "identifier");
					put("Series", "series");
				}
			});

	public static final Map<String, String> SORT_OPTIONS = Collections.unmodifiableMap(
			new LinkedHashMap<String, String>() {
				{
					put("Author", "author:desc");
					put("Availability", "availability:desc");
					put("Date Added", "dateAdded:desc");
					put("Grade Level", "gradeLevel:desc");
					put("Most Popular", "popularity:desc");
					put("Publisher", "publisher:desc");
					put("Publisher Imprint", "imprint:desc");
					put("Relevancy", "relevancy:desc");
					put("Sale Date", "saleDate:desc");
					put("Title", "title:desc");
				}
			});

	public static final Map<String, String> AVAILABILITY_FILTERS = Collections.unmodifiableMap(
			new LinkedHashMap<String, String>() {
				{
					put("Available now", "true");
				}
			});

}
