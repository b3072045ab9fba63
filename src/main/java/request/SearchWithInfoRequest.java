/*
 * Runs a catalog search and then fetches full title details for the hits. search sends a
 * SearchRequest with this object as its callback. onResponse parses the hits into a SearchResults
 * and reports empty results at once; otherwise it sends one lookupTitleInfo GET naming every hit's
 * title ID. The details are merged into the same SearchResults, which goes to the outer callback
 * through onResult with this request as source.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import app.catalog2.BookRecord;
import app.catalog2.SearchResults;
import callback3.ResponseCallback;

/**
 * A request to find bib records matching provided query, then querying for detailed information about them.
 */
public class SearchWithInfoRequest extends BaseRequest implements ResponseCallback {
  // parameters
  private String term;
  private String itemType;
  private String searchType;
  private String languageFilter;
  private String pubYear;
  private String pubYearEnd;
  private String libraryFilter;

  // paging
  private String searchQuery;
  private int page;
  /**
   * page and lastHit feed SearchRequest's paging constructor as the page number and the total hit
   * count.
   */
  private int lastHit;

  // results
  private SearchResults result;
  private String titleIds;

  /**
   * Overwrites titleIds with one pair per record, e.g. ids 12 and 34 give
   * "&titleID=12&titleID=34". Every result must be a BookRecord, or the cast throws.
   */
  private void appendTitleIds(ArrayList<Object> results) {
    StringBuilder ids = new StringBuilder();

    for (Object book : results)
      ids.append("&titleID=").append(((BookRecord) book).getId());

    titleIds = ids.toString();
  }

  private void fetchTitles(ArrayList<Object> results) {
    appendTitleIds(results);
    new SearchWithInfoTask().execute();
  }

  private class SearchWithInfoTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      return send(getUrl(), null);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      // A failure while merging details is swallowed so the callback still receives the search
      // summaries.
      try {
        result.updateSummaries(data);
      } catch (Exception e) {
      }

      callback.onResult(source, result);
    }
  }

  @Override
  public void onResponse(BaseRequest source, Bundle data) {
    try {
      result = new SearchResults(data, term);

      if (result.getResults().size() == 0) {
        // this.source is needed because the parameter named source is the SearchRequest, not this
        // request.
        callback.onResult(this.source, result);
        return;
      }

      ArrayList<Object> results = result.getResults();
      fetchTitles(results);
    } catch (Exception e) {
      // If parsing throws, result keeps its earlier value, null on first use, and the callback is
      // still called.
      callback.onResult(this.source, result);
    }
  }

  @Override
  public void onResult(BaseRequest source, Object data) {
  }

  @Override
  protected String buildPath() {
    return "/standard/lookupTitleInfo?" +
      "json=true" +
      "&marcEntryFilter=ALL" +
      "&includeItemInfo=true" + titleIds;
  }

  @Override
  public RequestType getType() {
      return RequestType.SEARCH_WITH_INFO_REQUEST;
  }

  public SearchWithInfoRequest(ResponseCallback callback, String term, String itemType, String searchType, String languageFilter, String pubYear, String pubYearEnd, String libraryFilter) {
    super(callback);
    this.term = term.trim();
    this.searchType = searchType;
    this.itemType = itemType;
    this.languageFilter = languageFilter;
    this.pubYear = pubYear;
    this.pubYearEnd = pubYearEnd;
    this.libraryFilter = libraryFilter;
  }

  public SearchWithInfoRequest(ResponseCallback callback, String searchQuery, int page, int lastHit) {
    super(callback);
    this.searchQuery = searchQuery;
    this.page = page;
    this.lastHit = lastHit;
  }

  public void search() {
    SearchRequest search;

    if (searchQuery != null)
      search = new SearchRequest(this, searchQuery, page, lastHit);
    else
      search = new SearchRequest(this, term, itemType, searchType, languageFilter, pubYear, pubYearEnd, libraryFilter);

    search.execute();
  }
}
