/*
 * Keeps one app-wide search state in static fields and drives the search, citation, search-info
 * and ISBN requests from it. searchWithQuery, applyFacet, searchByDate, searchAgain, resetSearch
 * and the page methods all end in runSearch, which stores the query, field, dates and callback
 * before starting a SearchRequest. onComplete, on the single instance handed to each request,
 * sorts replies by request type and notifies whichever listener was stored last. buildFacetList
 * flattens the search info, a date facet and the result facets into the shared resultItems list
 * that applyFacet indexes into, and updateHistory records each applied filter for display.
 */
package app.search2;

import android.os.Bundle;

import app.api.ApiRequest;
import app.api.CitationStylesRequest;
import app.api.InfoRequest;
import app.api.IsbnRecordsRequest;
import app.api.SearchRequest;

import app.config.BaseRecord;
import app.config.SearchResultsSource;

import app.search.model.AuthSession;
import app.search.model.CitationList;
import app.search.model.FacetGroup;
import app.search.model.FacetValue;
import app.search.model.FilterListener;
import app.search.model.LibraryConfig;
import app.search.model.RecordDetail;
import app.search.model.SearchInfo;
import app.search.model.SearchResults;

import callback.BundleCallback;
import callback.CompletionListener;
import callback.MessageListener;

import callbacks.BibHoldingsCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import util.JsonUtils;

import listeners.ItemsCallback;
import callbacks2.ViewHandler;

public class SearchManager implements BundleCallback{
    /**
     * Results of the last search reply that parsed; null until one arrives, and kept as is when a
     * later reply fails to parse.
     */
    public static SearchResults searchResults;

    private static AuthSession authSession=null;
    private static FilterListener searchSession=null;
    private static ViewHandler viewHandler;
    private static LibraryConfig searchLimits=null;
    private static SearchInfo searchInfo=null;
    private static List<String> selectedLimiters;
    private static List<String> selectedExpanders;
    /**
     * The only instance; each request is built with it, so replies meet in its onComplete.
     */
    private static SearchManager instance=new SearchManager();
    /**
     * Filter entries shown to the user, one map per entry; cleared by a new query or a reset.
     */
    private static List<Map<String, String>> history = new ArrayList<>();
    /**
     * Shared list rebuilt by buildFacetList; applyFacet reads groups from it by position, so its
     * indexes must come from the latest build.
     */
    private static List<Object> resultItems = new ArrayList<>();

    private static MessageListener errorListener;
    /**
     * Notified after each search-info reply, whether or not that reply parsed.
     */
    private static CompletionListener resultListener;
    /**
     * Receives the next search reply; each runSearch overwrites it, so if two searches overlap,
     * both replies go to the later caller.
     */
    private static ItemsCallback callback;
    private static Calendar fromDate;
    private static Calendar toDate;
    private static String query;
    private static String searchFieldCode;

    @Override
    public void onComplete(ApiRequest request, Bundle bundle){
        if (request.getType()==ApiRequest.RequestType.SEARCH_INFO_REQUEST){
            try{
                searchInfo=new SearchInfo(bundle);
            } catch (Exception e){
                // an unusable reply leaves searchInfo unset, so no sorts or fields are offered
            }
            // Runs even when parsing failed, so the listener always learns that the info request
            // ended.
            resultListener.onFinished();
        } else if (request.getType()== ApiRequest.RequestType.CITATIONS_REQUEST){
            try{
                CitationList citationList=new CitationList(bundle);
                viewHandler.onItemsLoaded(citationList.getCitations());
            } catch (Exception e){
                viewHandler.onError("No results found");
            }
        }  else if (request.getType()== ApiRequest.RequestType.SEARCH_REQUEST){
            // The error goes to errorListener only when one is set; parsing goes ahead either way,
            // so the callback also hears from this reply.
            String error=parseError(bundle);
            if (error!=null && errorListener!=null){
                errorListener.onMessage(error);
            }
            try{
                // On success the new results replace the old; on failure the previous
                // searchResults stays.
                searchResults= new SearchResults(bundle, query);
                if (searchResults.getResults().size()==0){
                    callback.onNoResults("No results found");
                } else {
                    callback.onItemsLoaded();
                }
            } catch (Exception e){
                callback.onNoResults("No results found");
            }
        } else if (request.getType()== ApiRequest.RequestType.ISBNS_RECORDS_REQUEST){
            String error=parseError(bundle);
            if (error!=null){
                errorListener.onMessage(error);
            }
            try{
                // ISBN results stay local and go to errorListener.onResult, leaving searchResults
                // untouched.
                SearchResults results= new SearchResults(bundle, query);
                errorListener.onResult(results);
            } catch (Exception e){
                errorListener.onMessage("No results found");
            }
        }
    }

    /**
     * facetIndex and itemIndex point into resultItems from the latest buildFacetList; with sorts
     * present, index 0 is the sort group. Sort and field choices replace their earlier history
     * entry, other facets add one, and the search always restarts at page 1.
     */
    public static void applyFacet(int facetIndex, int itemIndex, ItemsCallback callback){
        FacetGroup facet=(FacetGroup)resultItems.get(facetIndex);
        FacetValue value=(FacetValue)facet.getItems().get(itemIndex);

        if (facet.getId()=="sort"){
            if (searchResults!=null){
                searchResults.setSort(value.getValue());
            }
            updateHistory(facet, value, null, null, false);
        } else if (facet.getId()=="field"){
            searchFieldCode=value.getValue();
            updateHistory(facet, value, null, null, false);
        } else {
            if (searchResults!=null){
                // A filter is added only when the group is loaded and results exist; otherwise the
                // search still reruns unchanged.
                if(facet.isLoaded()){
                    searchResults.addFacetFilter(facet.getId(), value.getValue());
                    updateHistory(facet, value, null, null, true);
                }
            }
        }
        // Falls back to the stored query and no facet filter if no search has completed yet.
        runSearch(1, searchResults!=null ? searchResults.getQuery() : query, searchFieldCode, searchResults!=null ? searchResults.getFacetFilter() : null, callback,fromDate, toDate);
    }

    /**
     * Starts a fresh query at page 1 with no facet filter or dates, but keeps the current search
     * field.
     */
    public static void searchWithQuery(String queryString, ItemsCallback callback){
        history.clear();
        runSearch(1, queryString, searchFieldCode, null, callback, null, null);
    }

    /**
     * Reruns the stored query with the current filter and dates; needs a completed search, because
     * searchResults is read without a null check.
     */
    public static void searchAgain(ItemsCallback callback){
        runSearch(1, query, searchFieldCode, searchResults.getFacetFilter(), callback, fromDate, toDate);
    }

    /**
     * The page number comes from the last results, while the query, field, filter and dates stay
     * the same; this needs a completed search.
     */
    public static void searchPreviousPage(ItemsCallback callback){
        runSearch(searchResults.getPreviousPage(), searchResults.getQuery(), searchFieldCode, searchResults.getFacetFilter(), callback, fromDate, toDate);
    }

    /**
     * Needs a completed search, like the previous-page call.
     */
    public static void searchNextPage(ItemsCallback callback){
        runSearch(searchResults.getNextPage(), searchResults.getQuery(), searchFieldCode, searchResults.getFacetFilter(), callback, fromDate, toDate);
    }


    public static void searchByDate(Calendar startDate, Calendar endDate, ItemsCallback callback) {
        // The date range is recorded in history first, then the search restarts at page 1;
        // runSearch keeps the dates for later paging.
        updateHistory(null, null, startDate, endDate, false);
        runSearch(1, searchResults.getQuery(), searchFieldCode, searchResults.getFacetFilter(), callback, startDate, endDate);
    }

    /**
     * Saves every argument in the static fields so that onComplete and later paging or facet calls
     * can reuse them. It takes the sort from the previous results, if any, and sends the current
     * limiter and expander selections with every search.
     */
    public static void runSearch(int page, String queryString, String searchField, String facetFilters, ItemsCallback itemCallback, Calendar startDate, Calendar endDate){
        callback=itemCallback;
        query=queryString;
        fromDate=startDate;
        toDate=endDate;
        searchFieldCode=searchField;

        String sort=null;
        if (searchResults!=null){
            sort=searchResults.getSort();
        }
        SearchRequest request=new SearchRequest(instance, page, queryString, searchField, sort, facetFilters, startDate, endDate, selectedLimiters, selectedExpanders);
        request.ensureAuth();
    }

    /**
     * Joins the terms with +OR+ into one query, so [a, b, c] gives a+OR+b+OR+c. A single term is
     * sent as is, and an empty list sends an empty string. The reply reaches the listener as a
     * result or a message.
     */
    public static void searchByTerms(List<String> terms, MessageListener listener){
        errorListener=listener;
        boolean first=true;
        String value="";

        for (String s : terms){
            if (first){
                value=s;
                first=false;
            } else {
                value+="+OR+"+s;
            }
        }

        IsbnRecordsRequest request=new IsbnRecordsRequest(instance, 1, value, null, null, null, null);
        request.ensureAuth();
    }

    /**
     * Rebuilds and returns the shared resultItems, so any list returned earlier changes too. The
     * order is sorts, fields, expanders, limiters, the date facet, then the result facets; a group
     * without data is skipped, which shifts every later index.
     */
    public static List<Object> buildFacetList(){
        resultItems.clear();

        if (searchInfo!=null){
            if (searchInfo.getSorts()!=null){
                resultItems.add(searchInfo.getSorts());
            }
            if (searchInfo.getFields()!=null){
                resultItems.add(searchInfo.getFields());
            }
            // isExpandersToggleEnabled and isLimitersToggleEnabled read searchLimits, so loadLimits
            // must run before this when searchInfo is set.
            if (isExpandersToggleEnabled() && searchInfo.getExpanders()!=null){
                resultItems.add(searchInfo.getExpanders());
            }
            if (isLimitersToggleEnabled() && searchInfo.getLimiters()!=null){
                resultItems.add(searchInfo.getLimiters());
            }
        }

        // The date facet is always present, even before any search, and holds a single date-type
        // value.
        FacetGroup dateFacet=new FacetGroup("Publication Date", "publicationdateCategory");
        dateFacet.addFacet(new FacetValue("", "publicationDateValue", FacetValue.FacetType.DATE));
        resultItems.add(dateFacet);
        if (searchResults!=null){
            resultItems.addAll(searchResults.getFacets());
        }
        return resultItems;
    }

    /**
     * With keep, a facet choice is added unless an equal entry exists. Without keep, entries under
     * the same facet name are dropped first, so only one sort or field shows. With no facet, a
     * date range becomes a fromDate/toDate entry, and with no start date either, an empty entry is
     * added.
     */
    private static void updateHistory(FacetGroup facet, FacetValue value, Calendar startDate, Calendar endDate, Boolean keep){
        Map<String, String> item=new HashMap<>();

        if (keep){
            item.put(facet.getName(), value.getDisplayValue());
            // Maps compare by content, so the same facet name and display value is never added
            // twice.
            if (history.contains(item)){
                return;
            }
        } else if (facet!=null){
            item.put(facet.getName(), value.getDisplayValue());

            for (int i = 0; i<history.size(); i++){
                if (history.get(i).get(facet.getName())!=null){
                    history.remove(i);
                }
            }
        } else if (startDate!=null){
            item.put("fromDate", formatDate(startDate));
            item.put("toDate", formatDate(endDate));
        }
        history.add(item);
    }

    /**
     * Gives year-month-day with a two-digit month and day, so day 9 of month 2 becomes yyyy-02-09.
     */
    public static String formatDate(Calendar date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date.getTime());
    }

    /**
     * Resets the selections to the config defaults. The copies mean that add and remove calls
     * change only the selections, not the lists returned by searchLimits. loadLimits must have run
     * first.
     */
    public static void refreshFilters(){
        selectedLimiters=new ArrayList<>(searchLimits.getLimiters());
        selectedExpanders=new ArrayList<>(searchLimits.getExpanders());
    }

    public static void setSearchSession(FilterListener listener){
        searchSession=listener;
    }

    /**
     * Drops the session, so the next request opens a new one (after a sign-in or sign-out changes
     * the guest flag).
     */
    public static void clearSearchSession(){
        searchSession=null;
    }

    public static void clearAuthSession(){
        authSession=null;
    }

    /**
     * Both toggle checks read searchLimits, so they fail before loadLimits has run.
     */
    public static boolean isExpandersToggleEnabled(){
        return searchLimits.isEdsExpandersToggleEnabled();
    }

    public static boolean isLimitersToggleEnabled(){
        return searchLimits.isLimitersToggleEnabled();
    }

    public static List<String> getSelectedLimiters(){
        return selectedLimiters;
    }

    public static List<String> getSelectedExpanders(){
        return selectedExpanders;
    }

    /**
     * remove drops only the first equal value and add appends without checking, so a value added
     * twice stays selected after one remove.
     */
    public static void removeSelectedExpander(String value){
        selectedExpanders.remove(value);
    }

    public static void addSelectedExpander(String value){
        selectedExpanders.add(value);
    }

    public static void removeSelectedLimiter(String value){
        selectedLimiters.remove(value);
    }

    public static void addSelectedLimiter(String value){
        selectedLimiters.add(value);
    }

    /**
     * Returns the summary of the last results rather than the raw query; needs a completed search.
     */
    public static String getQuery(){
        return searchResults.getResultsSummary();
    }

    public static LibraryConfig getSearchLimits(){
        return searchLimits;
    }

    public static SearchManager getInstance(){
        return instance;
    }

    /**
     * These three read from the loaded config, so loadLimits must run first.
     */
    public String getAuthHost(){
        return searchLimits.getAuthEndPoint();
    }

    public String getApiBase(){
        return searchLimits.getEndPoint();
    }

    public String getProfile(){
        return searchLimits.getProfile();
    }

    /**
     * Replaces the config and resets the limiter and expander selections to its defaults.
     */
    public static void loadLimits(JSONObject jsonObject){
        searchLimits=new LibraryConfig(jsonObject);
        refreshFilters();
    }

    public static SearchResultsSource getSearchResults(){
        return searchResults;
    }

    /**
     * The handler is stored for onComplete, which passes it the citations or a no-results message.
     */
    public static void loadCitations(RecordDetail detail, ViewHandler handler){
        viewHandler=handler;
        CitationStylesRequest citationStylesRequest=new CitationStylesRequest(instance, detail.getAn(), detail.getDbId());
        citationStylesRequest.ensureAuth();
    }

    public static AuthSession getAuthSession(){
        return authSession;
    }

    public static void setAuthSession(AuthSession handler){
        authSession=handler;
    }

    public static List<Map<String, String>> getHistory(){
        return history;
    }

    public static FilterListener getSearchSession(){
        return searchSession;
    }

    /**
     * The listener is stored before the info request starts, so it is in place when onComplete
     * handles the reply.
     */
    public static void setResultListener(CompletionListener listener){
        resultListener=listener;
        InfoRequest request=new InfoRequest(instance);
        request.ensureAuth();
    }

    /**
     * Returns null when the payload parses and has an empty ErrorNumber, meaning no error;
     * otherwise it returns a message. It prefers DetailedErrorDescription, then ErrorDescription,
     * then the number itself, so number 106 with neither text gives "Error code :106".
     */
    public static String parseError(Bundle resultsData){
        String result=resultsData.getString("Payload");
        JSONObject jsonObject=JsonUtils.parseJson(result);
        String error=null;

        if (jsonObject!=null){
            error=jsonObject.optString("ErrorNumber");
            if (error!=null && !error.isEmpty()){
                String detailedError = jsonObject.optString("DetailedErrorDescription");
                String description = jsonObject.optString("ErrorDescription");
                if (detailedError!=null && !detailedError.isEmpty())
                    error=detailedError;
                else if (description!=null && !description.isEmpty())
                    error=description;
                else
                    error="Error code :"+error;
            } else {
                error=null;
            }
        } else{
            // A payload that parseJson cannot turn into an object is reported as an error too.
            error = "Empty response";
        }
        return error;
    }

    /**
     * Clears the history, facet filter, search field and dates, restores the default limiters and
     * expanders, and reruns from page 1; needs loadLimits to have run.
     */
    public static void resetSearch(ItemsCallback callback){
        history.clear();
        // searchResults is null-checked here and below; without it the stored query is used.
        if (searchResults!=null)
            searchResults.setFacetFilter(null);

        refreshFilters();
        runSearch(1, searchResults!=null ? searchResults.getQuery() : query, null, null, callback, null, null);
    }

    /**
     * record must be a RecordDetail or null, or the cast throws; the listener is called only when
     * holdings exist and otherwise hears nothing.
     */
    public static void fillRecords(BibHoldingsCallback listener, BaseRecord record){
        RecordDetail recordDetail=(RecordDetail)record;

        if (recordDetail!=null) {
            List<Object> holdings=recordDetail.getHoldings();

            if (holdings!=null){
                listener.onBibHoldings(holdings);
            }
        }
    }

}
