/*
 * Sends a signed, paged search through BaseRequest2. The constructor puts the offset, a page size
 * of 30 and the SearchRequest's filters into one map and signs it into the request body. search()
 * posts that body from a background thread to the SearchRequest's base URL plus its query string,
 * and the result goes to the listener on the main thread.
 */
package app.search;

import android.os.AsyncTask;
import android.os.Bundle;

import signing.RequestSigner;

import app.content.SearchRequest;

import items.RoomItem;

import request.BaseRequest2;
import request.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a signed, paged search for an endpoint taken from the SearchRequest; the signature is
 * computed once, in the constructor.
 */
public class EntitySearchRequest extends BaseRequest2 {

    private Map<String, Object> filters = new HashMap<>();
    private Map<String, Object> params;
    private SearchRequest request;
    private RequestSigner signer;
    private String signedQuery;

    public EntitySearchRequest(EventListener listener, SearchRequest params) {
        super(listener);
        this.request = params;
        // The filter map comes from the SearchRequest and replaces the empty map set in the field
        // declaration.
        this.filters = params.getParams();

        signer = new RequestSigner();
        this.params = new HashMap<>();
        this.params.put("accesskey", "YOUR_ACCESS_KEY");
        // The offset is read once here, so changing it on the SearchRequest later does not change
        // this request's page.
        this.params.put("offset", String.valueOf(params.offset));
        this.params.put("limit", String.valueOf(30));

        this.params.put("filters", this.filters);
        // the serialized body is sent without escape backslashes
        this.signedQuery = this.signer.sign(this.params).replaceAll("\\\\", "");
    }

    @Override
    protected String getEndpoint() {
        return this.request.buildQueryString();
    }

    @Override
    public EventType getEventType() {
        // A SearchRequest with section type NONE is reported as an internal search; any other
        // section type counts as an entity request.
        return this.request.getType().equals(RoomItem.SectionType.NONE)
                ? EventType.INTERNAL_SEARCH : EventType.ENTITY_REQUEST;
    }

    public void search() {
        (new FetchTask()).execute();
    }

    private class FetchTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The endpoint is rebuilt from the SearchRequest on each send, but the body is the
            // string signed in the constructor.
            return sendRequest(request.getBaseUrl() + getEndpoint(), signedQuery);
        }

        @Override
        protected void onPostExecute(Bundle data) {
            listener.onRequestComplete(self, data);
        }
    }
}
