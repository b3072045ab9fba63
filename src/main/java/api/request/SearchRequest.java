/*
 * Builds a boolean bibliographic search once, in the constructor, and runs it as a GET with no
 * PIN. Display labels for search type, media and sort go through the three maps to codes, with
 * fallbacks when a label is missing. The clause is then scoped by media, percent-encoded and put
 * into a fixed query string with 30 results per page.
 */
package api.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.network.ResultListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchRequest extends ApiRequest {

    private String searchClause;
    private static String scopeParam = "TOM";
    private static String sortParam = "sort";
    private static String queryParam = "q";
    private static String pageParam = "page";

    private String mediaCode;
    private String sortCode;
    private int pageNumber;
    private static String bibsPerPageParam = "bibsperpage";

    private String queryString;

    /**
     * Keys are display labels. LinkedHashMap keeps this insertion order for callers that iterate,
     * and lookups are case-sensitive.
     */
    public static final Map<String, String> searchIndexMap = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
        {
            put("Keyword", "KW");
            put("Title", "TI");
            put("Author", "AU");
            put("Subject", "SU");
            put("Genre", "GENRE");
            put("Publisher", "PUB");
            put("ISBN", "ISBN");
            put("ISSN", "ISSN");
        }
    });

    public static final Map<String, String> mediaTypeMap = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
        {
            put("All Media", "*");
            put("Books", "bks");
            put("DVDs", "dvd");
            put("CDs", "mcd");
            put("Audio Books", "abk");
            put("Large Print","lpt");
        }
    });

    public static final Map<String, String> sortMap = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
        {
            put("Most Popular","MP");
            put("Relevance", "RELEVANCE");
            put("Author", "AU");
            put("Title", "TI");
            put("Call Number", "CALL");
            put("Publication Date", "PD");
            put("Title, Author" , "TIAU");
        }
    });

    public SearchRequest(ResultListener callback, String query, String sortType, String searchType, String mediaType, int pageNumber){
        super(callback);
        // query must not be null, since trim is called on it at once.
        query = query.trim();
        if(searchType != null && searchIndexMap.get(searchType) != null){
            searchClause = searchIndexMap.get(searchType) + "=" + query;
        }else if(searchType != null && searchType.equalsIgnoreCase("CN")){
            searchClause = "CN=" + query;
        }else{
            //set to keyword if no search type available
            searchClause = "KW=" + query;
        }
        mediaCode = mediaTypeMap.get(mediaType);
        if(mediaCode == null){
            // An unknown or null media label falls back to all media.
            mediaCode = "*";
        }
        sortCode = sortMap.get(sortType);
        if(sortCode == null){
            // An unknown or null sort label falls back to Most Popular.
            sortCode = "MP";
        }
        this.pageNumber = pageNumber;
        searchClause = searchClause + " AND " + scopeParam + "=" + mediaCode;
        if(searchType == null){
            // With no search type, for example query "cats" and all media, this gives "KW=cats AND
            // TOM=* OR ISBN=cats AND TOM=*".
            searchClause = searchClause + " OR ISBN=" + query + " AND " + scopeParam + "=" + mediaCode;
        }
        //encode the clause and replace spaces with +
        searchClause = Uri.encode(searchClause, " =").replace(' ','+');
        // For "Title", "Books", no sort and page 2 this gives
        // "?q=TI=cats+AND+TOM=bks&bibsperpage=30&page=2&sort=MP".
        queryString = "?" + queryParam + "=" + searchClause + "&" + bibsPerPageParam + "=30&" + pageParam + "=" + this.pageNumber + "&" + sortParam + "=" + sortCode;
    }

    @Override
    protected String buildPath() {
       return "/search/bibs/boolean" + queryString;
    }

    @Override
    public RequestType getType() {
        return RequestType.SEARCH_REQUEST;
    }

    public void search(){
        new SearchTask().execute();
    }

    private class SearchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            // null is passed where patron requests pass the PIN.
            return executeGet(fullPath(), null, null, null);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            callback.onResult(self, result);
        }
    }
}
