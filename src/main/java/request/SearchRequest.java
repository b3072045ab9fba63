/*
 * Builds and sends catalog search queries, either a fresh search or a further page of an earlier
 * one. Each constructor fixes the whole query string in path once, so buildPath only prefixes
 * "/standard/". execute sends the query on a worker thread without a session token and hands the
 * reply bundle to the callback.
 */
package request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchRequest extends BaseRequest {
  private static String TERM_PARAM = "term1";
  private static String SEARCH_TYPE_PARAM = "searchType1";
  private static String ITEM_TYPE_PARAM = "itemtypeFilter";
  private static String LIBRARY_PARAM = "libraryFilter";
  private static String LANGUAGE_PARAM = "languageFilter";
  private static String PUB_YEAR_PARAM = "pubyearFilter";
  private static String QUERY_ID_PARAM = "queryID";
  private static String FIRST_HIT_PARAM = "firstHitToDisplay";
  private static String LAST_HIT_PARAM = "lastHitToDisplay";

  /**
   * Maps display labels to searchType values; the LinkedHashMap keeps this order for listing, and
   * the wrapper makes the map read-only.
   */
  public static final Map<String, String> SEARCH_TYPES = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
    put("General", "GENERAL");
    put("Title", "TITLE");
    put("Author", "AUTHOR");
    put("Subject", "SUBJECT");
    put("Genre", "SERIES");
    put("Periodical title", "PERTITLE");
  }});

  private String term;
  private String searchType;
  private String itemType;
  private String libraryFilter;
  private String languageFilter;
  private String pubYear;
  private String pubYearEnd;

  private String path;

  // search results paging constructor
  public SearchRequest(ResponseCallback callback, String queryId, int page, int totalHits) {
    super(callback);
    path =  "searchCatalogPaging?json=true&" + QUERY_ID_PARAM + "=" + queryId;
    // Pages hold 30 hits and are numbered from 1: page 2 starts at hit (2 - 1) * 30 + 1 = 31 and
    // would end at 60.
    path += "&" + FIRST_HIT_PARAM + "=" + ((page - 1) * 30 + 1);
    int last = page * 30;

    // The last page is cut to totalHits: with 45 hits, page 2 ends at 45 rather than 60.
    if (last < totalHits)
      path += "&" + LAST_HIT_PARAM + "=" + last;
    else
      path += "&" + LAST_HIT_PARAM + "=" + totalHits;
  }

  // main constructor - for fresh searches
  public SearchRequest(ResponseCallback callback, String term, String itemType, String searchType, String languageFilter, String pubYear, String pubYearEnd, String libraryFilter) {
    super(callback);
    // A null term throws NullPointerException here, so fresh searches need a term.
    this.term = term.trim();
    this.searchType = searchType;
    this.itemType = itemType;
    this.languageFilter = languageFilter;
    this.pubYear = pubYear;
    this.pubYearEnd = pubYearEnd;
    this.libraryFilter = libraryFilter;

    if (this.searchType == null)
      this.searchType = "GENERAL";

    // the term goes into the URL encoded (a space would end the request line); "+" stays, as it joins
    // ISBNs with "+or+"
    path =  "searchCatalog?json=true&" + TERM_PARAM + "=" + Uri.encode(this.term, "+");
    // 30 matches the page size used by the paging constructor.
    path += "&hitsToDisplay=30";
    path += "&" + SEARCH_TYPE_PARAM + "=" + this.searchType;

    // Each filter is added only when non-null, and its value is appended without encoding.
    if (this.itemType != null)
      path += "&" + ITEM_TYPE_PARAM + "=" + this.itemType;

    if (this.libraryFilter != null)
      path += "&" + LIBRARY_PARAM + "=" + this.libraryFilter;

    if (this.languageFilter != null)
      path += "&" + LANGUAGE_PARAM + "=" + this.languageFilter;

    String year = this.pubYear;

    // Equal start and end years give a single year, e.g. "1990"; otherwise the two are joined as a
    // range, e.g. 1990 and 2000 give "1990-2000".
    if (year != null) {
      if (!year.equals(this.pubYearEnd))
        year += "-" + this.pubYearEnd;

      path += "&" + PUB_YEAR_PARAM + "=" + year;
    }
  }

  @Override
  protected String buildPath() {
    return "/standard/" + path;
  }

  @Override
  public RequestType getType() {
    return RequestType.SEARCH_REQUEST;
  }

  public void execute() {
    new SearchTask().execute();
  }

  private class SearchTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      return send(getUrl(), null);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      callback.onResponse(source, data);
    }
  }
}
