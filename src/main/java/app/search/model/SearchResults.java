/*
 * Turns a search response payload into a page of records, the available facet groups and paging
 * state. The constructor first reads SearchRequestGet's query string to set the page number, page
 * size, sort and facet filter. It then reads SearchResult for the hit count, the facet groups,
 * optional related records and the main records. The paging helpers cap the result set at 250 hits
 * and wrap at both ends, and getResultsSummary formats the shown range for display.
 */
package app.search.model;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.SearchResultsSource;
import app.search2.SearchManager;
import util.JsonUtils;

public class SearchResults extends SearchResultsSource {

    /**
     * Related records, when added, come first, followed by the main records; both kinds skip
     * entries without a title.
     */
    private ArrayList<Object> records;
    private ArrayList<Object> facets = new ArrayList<>();
    private String query;
    private String queryString;
    private int pageNumber;
    private int resultsPerPage;
    private String sort;
    private String facetFilter;
    private int totalHits;
    public SearchResults(Bundle bundle, String query) {
        records = new ArrayList<>();
        this.query = query;
        JSONObject jsonObject = JsonUtils.parse(bundle.getString("Payload"));
        jsonObject = jsonObject.optJSONObject("SearchRequestGet");
        // Without SearchRequestGet the object stays empty: no records, no facets, and totalHits,
        // pageNumber and resultsPerPage all 0.
        if(jsonObject == null) {
            return;
        } else {
            queryString = jsonObject.optString("QueryString");
            applyQueryParams();
            // The payload is parsed again because jsonObject was narrowed to SearchRequestGet
            // above.
            jsonObject = JsonUtils.parse(bundle.getString("Payload"));
            jsonObject = jsonObject.optJSONObject("SearchResult");
            JSONObject stats = jsonObject.optJSONObject("Statistics");
            totalHits = stats.optInt("TotalHits");
            String totalSearchTime = stats.optString("TotalSearchTime");
            JSONArray availableFacets = jsonObject.optJSONArray("AvailableFacets");
            if(availableFacets != null) {
                for(int i = 0; i < availableFacets.length(); i++) {
                    FacetGroup group = new FacetGroup((JSONObject)availableFacets.opt(i));
                    facets.add(group);
                }
            }
            if(SearchManager.getSearchLimits().isResearchStarterEnabled()) {
                JSONObject relatedContent = jsonObject.optJSONObject("RelatedContent");
                if(relatedContent != null) {
                    JSONArray relatedRecords = relatedContent.optJSONArray("RelatedRecords");
                    if(relatedRecords != null) {
                        for(int i = 0; i < relatedRecords.length(); i++) {
                            // From each related group only the first record with a non-empty title
                            // is kept and marked as related; the break leaves only the inner loop.
                            JSONArray records = null;
                            JSONObject obj = ((JSONObject)(relatedRecords.opt(i)));
                            records = obj.optJSONArray("Records");
                            if(records != null) {
                                for(int j = 0; j < records.length(); j++) {
                                    RecordDetail detail =  new RecordDetail((JSONObject)records.opt(j));
                                    if(detail.getTitle() != null && !detail.getTitle().isEmpty()) {
                                        detail.setRelated(true);
                                        this.records.add(detail);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            JSONObject data = jsonObject.optJSONObject("Data");
            if(data != null) {
                JSONArray records = data.optJSONArray("Records");
                if (records != null) {
                    for (int i = 0; i < records.length(); i++) {
                        RecordDetail detail = new RecordDetail((JSONObject) records.opt(i));
                        if(detail.getTitle() != null && !detail.getTitle().isEmpty()) {
                            this.records.add(detail);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits on & and then at the first = of each pair, URL-decoding both sides as UTF-8; for
     * example, pagenumber=2&sort=relevance gives pagenumber→2 and sort→relevance. A repeated key
     * keeps its last value, and the map keeps insertion order.
     */
    public static Map<String, String> parseQueryString(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    @Override
    public ArrayList<Object> getResults() {
        return records;
    }

    @Override
    public int getTotalCount() {
        return totalHits;
    }

    public void addFacetFilter(String key, String value) {
        if(facetFilter == null)
            facetFilter = "1";
        facetFilter += "," + key + ":" + value;
    }

    public void applyQueryParams() {
        try {
            Map<String, String> queryDict = parseQueryString(queryString);
            // Keys must match these lower-case names exactly; only the two paging values are
            // turned into numbers, and the rest stay strings.
            pageNumber = Integer.parseInt(queryDict.get("pagenumber"));
            resultsPerPage = Integer.parseInt(queryDict.get("resultsperpage"));
            sort = queryDict.get("sort");
            facetFilter = queryDict.get("facetfilter");
        } catch (UnsupportedEncodingException e) {
            return;
        }
    }

    public ArrayList<Object> getFacets() {
        return facets;
    }

    public int getNextPage() {
        // Paging covers at most 250 hits. With 1000 hits and 20 per page, 250/20 = 12.5 rounds up
        // to 13 pages, so page 13 wraps to 1 and any other page advances by one.
        double limitedTotalHits = totalHits > 250 ? 250 : totalHits;
        int totalPages = (int) Math.ceil(limitedTotalHits/(double)resultsPerPage);
        if(pageNumber == totalPages) {
            return 1;
        } else {
            return pageNumber + 1;
        }
    }

    public int getPreviousPage() {
        int limitedTotalHits = totalHits > 250 ? 250 : totalHits;
        // Mirrors getNextPage: page 1 wraps to the last page, computed the same way, which is 13
        // in the example above.
        if(pageNumber == 1) {
            return (int)Math.ceil(limitedTotalHits/(double)resultsPerPage);
        } else {
            return pageNumber - 1;
        }
    }

    public String getResultsSummary() {
        // The empty check counts related records too, so a page holding only related records is
        // not reported as empty.
        if(records.size() == 0) {
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_NONE_FOUND_FOR, query);
        } else {
            // With page 3, 20 per page and 45 hits, the range starts as 41 to 60 and is clamped to
            // 41 to 45.
            int startCount = ((pageNumber-1)*resultsPerPage) + 1;
            int endCount = pageNumber*resultsPerPage;
            endCount = endCount > totalHits ? totalHits : endCount;
            return StacksApp.getInstance().getResources().getString(R.string.SEARCH_RESULTS_RANGE, startCount, endCount, totalHits, this.query);
        }
    }

    public String getQuery() {
        return query;
    }

    public void setRecords(ArrayList<Object> res) {
        this.records = res;
    }

    public String getFacetFilter() {
        return facetFilter;
    }

    public void setFacetFilter(String filter) {
        this.facetFilter = filter;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
