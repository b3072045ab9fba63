/*
 * Builds a search query string once, in the constructor, and runs GET /search on the API base with
 * it. ensureAuth makes sure a valid auth token and search session are stored in SearchManager,
 * requesting each with this object as the callback; onComplete stores the reply and calls
 * ensureAuth again. The results task restarts that chain on an auth or session error number and
 * otherwise hands the raw reply to the caller.
 */
package app.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.search.model.AuthSession;
import app.search.model.FilterListener;

import app.search2.SearchManager;

import callback.BundleCallback;

import util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SearchRequest extends ApiRequest implements BundleCallback {

    public static String includeFacetsParam = "includefacets=y";
    public static String facetFilterKey = "facetfilter";
    public static String sortKey = "sort";
    public static String queryKey = "query";
    public static String limiterKey = "limiter";
    public static String expanderKey = "expander";
    public static String viewKey = "view";
    public static String resultsPerPageKey = "resultsperpage";
    public static String pageNumberKey = "pagenumber";
    public static String highlightKey = "highlight";
    public static String relatedContentParam = "relatedcontent=rs";

    private HashMap<String, String> headers;
    private String query;

    /**
     * Order of parameters in the string: the query, fixed paging and view options, limiters, an
     * optional date range, expanders, sort and facets. page number, limiters, expanders and sort
     * are appended as given; only the query text and the facets are encoded.
     */
    public SearchRequest(BundleCallback callback,
                         int pageNumber, String query, String database, String sort, String facets, Calendar fromDate, Calendar toDate,
                         List<String> limiters, List<String> expanders) {
        super(callback);

        try {
            this.query = "?" + SearchRequest.queryKey + "=";

            if (database != null) {
                // A database such as "IB" becomes a field prefix, giving "query=IB:<text>".
                this.query += database + ":";
            }

            // Uri.encode leaves the listed characters unescaped so search syntax survives.
            // Example: query "cats", no database, page 2 gives
            // "?query=cats&resultsperpage=30&includefacets=y&highlight=n&relatedcontent=rs&view=detailed&pagenumber=2".
            this.query += Uri.encode(query, "@=*+-_.,:!?()/~'") + "&" + SearchRequest.resultsPerPageKey + "=30&" + SearchRequest.includeFacetsParam + "&" + SearchRequest.highlightKey + "=n&" + SearchRequest.relatedContentParam + "&" + SearchRequest.viewKey + "=detailed&" + SearchRequest.pageNumberKey + "=" + pageNumber;

            for (String limiter : limiters) {
                this.query += "&" + SearchRequest.limiterKey + "=" + limiter;
            }

            // The range is added only when both ends are set; a single bound is dropped.
            if (fromDate != null && toDate != null) {
                // Produces "&limiter=DT1:yyyy-MM/yyyy-MM" from the two calendars' years and
                // months.
                this.query += "&" + SearchRequest.limiterKey + "=DT1:" + formatMonth(fromDate) + "/" + formatMonth(toDate);
            }

            for (String expander : expanders) {
                this.query += "&" + SearchRequest.expanderKey + "=" + expander;
            }

            if (sort != null) {
                this.query += "&" + SearchRequest.sortKey + "=" + sort;
            }

            if (facets != null) {
                // URLEncoder turns spaces into "+" and escapes the remaining reserved characters
                // in the facet filter.
                this.query += "&" + SearchRequest.facetFilterKey + "=" + URLEncoder.encode(facets, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void onComplete(ApiRequest requester, Bundle data) {
        try {
            if (requester.getType() == RequestType.GET_AUTH_TOKEN) {
                SearchManager.setAuthSession(new AuthSession(data));
            } else if (requester.getType() == RequestType.GET_SESSION_TOKEN) {
                SearchManager.setSearchSession(new FilterListener(data));
            } else {
                return;
            }
        } catch (Exception e) {
            // the response could not be used; it goes to the caller instead of another request
            callback.onComplete(self, data);
            return;
        }

        ensureAuth();
    }

    @Override
    protected String getHost() {
        return SearchManager.getInstance().getApiBase();
    }

    @Override
    protected String getPath() {
        return "/search" + this.query;
    }

    @Override
    public RequestType getType() {
        return RequestType.SEARCH_REQUEST;
    }

    /**
     * The auth token is checked first since SessionRequest is built from it. Headers are filled
     * only when both tokens are valid, and SearchTask reads them.
     */
    public void ensureAuth() {
        if (SearchManager.getAuthSession() == null || !SearchManager.getAuthSession().isTokenValid()) {
            (new AuthTokenRequest(this)).requestAuthToken();
        } else if (SearchManager.getSearchSession() == null || !SearchManager.getSearchSession().isSessionValid()) {
            (new SessionRequest(this, SearchManager.getAuthSession())).createSession();
        } else {
            this.headers = new HashMap<>();
            this.headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
            this.headers.put("x-sessionToken", SearchManager.getSearchSession().getSessionToken());

            (new SearchTask()).execute();
        }
    }

    /**
     * Keeps only the year and month, so the day and time of the calendar are ignored.
     */
    public String formatMonth(Calendar cal) {
        return (new SimpleDateFormat("yyyy-MM", Locale.getDefault())).format(cal.getTime());
    }

    private class SearchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            return doGet(getUrl(), headers);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            JSONObject jData = JsonUtils.parse(data.getString(payloadKey));
            // A failed connection leaves an empty payload, which gives "" and is reported to the
            // caller.
            String responseCode = (jData != null) ? jData.optString("ErrorNumber") : "";

            if (responseCode.equals("104") || responseCode.equals("107")) {//auth token error
                headers = new HashMap<>();
                (new AuthTokenRequest(SearchRequest.this)).requestAuthToken();
            } else if (responseCode.equals("109") || responseCode.equals("108")) {//session token error
                headers = new HashMap<>();
                headers.put("x-authenticationToken", SearchManager.getAuthSession().getAuthToken());
                (new SessionRequest(SearchRequest.this, SearchManager.getAuthSession())).createSession();
            } else {
                // Every other reply, successful or carrying another error, goes to the caller
                // unchanged.
                callback.onComplete(self, data);
            }
        }
    }
}
