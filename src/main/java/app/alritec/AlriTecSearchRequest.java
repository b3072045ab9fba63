package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.webaccount.WebFormAccountHandler;
import app.worldcatapi.ResponseListener;

/**
 * Searches the catalogue through its OpenSearch service, 30 records to a page; the answer is an
 * Atom feed with opensearch:totalResults, opensearch:startIndex and one entry per record.
 */
public class AlriTecSearchRequest extends AlriTecRequest {

    /**
     * Used for both start and count, and inherited by IsbnRecordsRequest.
     */
    protected static final int PAGE_SIZE = 30;

    private String query;
    private String filter;
    private int page;

    /**
     * filter is a search index such as "srw.ti", or null to search every field; page is 1-based.
     */
    public AlriTecSearchRequest(ResponseListener listener, String query, String filter, int page) {
        // A search needs no patron; it is authorised by the wskey in the query instead.
        super(listener, null);
        this.query = query;
        this.filter = filter;
        this.page = page;
    }

    /**
     * Ends with "?" so getFullUrl can append the query built in getRequestBody. The system
     * property "stacks.alritec.host" (scheme, host and port) replaces the service's host.
     */
    @Override
    protected String getBaseUrl() {
        return System.getProperty("stacks.alritec.host", "https://alritec.org") + "/webservices/catalog/search/opensearch?";
    }

    /**
     * The URL-encoded q value: the terms alone, or e.g. srw.ti all "cats" when an index is chosen.
     */
    protected String getSearchClause() {
        // A null query is searched as empty terms.
        String terms = (query == null) ? "" : query;
        if (filter == null || filter.isEmpty()) {
            return encode(terms);
        }
        return encode(filter + " all \"" + terms + "\"");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw value is not reached
            // in practice.
            return value;
        }
    }

    @Override
    protected String getRequestBody() {
        // Page 2 starts at record 31.
        return "q=" + getSearchClause()
                + "&format=atom"
                + "&start=" + ((page - 1) * PAGE_SIZE + 1)
                + "&count=" + PAGE_SIZE
                + "&wskey=" + WebFormAccountHandler.getProviderCredentials().getWSKey();
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.SEARCH_REQUEST;
    }

    private class SearchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // A plain GET with no extra headers, since the key travels in the query string.
            return executeGet(getFullUrl(), null);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            // onPostExecute runs on the main thread, so the listener is called there.
            listener.handleResponse(owner, response);
        }
    }

    /**
     * Each call starts a new task, since an AsyncTask can run only once.
     */
    public void sendSearch() {
        SearchTask task = new SearchTask();
        task.execute();
    }
}
