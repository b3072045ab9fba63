package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.SearchOption;
import app.worldcatapi.ResponseListener;

/**
 * Base for the paged account lookups: an NCIP LookupUser for one kind of account element (loans,
 * holds or charges), 30 to a page. The page number goes back to the listener in the result under
 * "pageNumber", where the page parsers read it.
 */
public abstract class LookupUserRequest extends AlriTecRequest {

    /**
     * Fills both StartElement and MaximumCount, so a page asks for at most 30 elements.
     */
    protected static final int PAGE_SIZE = 30;

    private int pageNumber;

    public LookupUserRequest(ResponseListener listener, SearchOption patron, int pageNumber) {
        super(listener, patron);
        this.pageNumber = pageNumber;
    }

    /**
     * The empty element asking for this kind of account data, e.g. "LoanedItemsDesired".
     */
    protected abstract String getDesiredElement();

    /**
     * The element the page is counted in, e.g. "LoanedItem".
     */
    protected abstract String getElementType();

    /**
     * Returns the whole endpoint URL; the empty base URL leaves it unchanged.
     */
    @Override
    protected String getRequestBody() {
        return getNcipUrl();
    }

    /**
     * Elements follow the LookupUser order: header, user id, the desired element, then the
     * extension with the paging control.
     */
    private String buildLookupUser() {
        String inner = "<LookupUser>";
        inner += buildInitiationHeader();
        inner += buildUserId();
        // An empty element; its name alone says which account data to return.
        inner += "<" + getDesiredElement() + "/>";
        inner += "<Ext>";
        inner += "<ns2:ResponseElementControl>";
        inner += "<ns2:ElementType ncip:Scheme=\"http://oclc.org/ncip/schemes/elementtype.scm\">" + getElementType() + "</ns2:ElementType>";
        // Page 2 starts at element 31.
        inner += "<ns2:StartElement>" + ((pageNumber - 1) * PAGE_SIZE + 1) + "</ns2:StartElement>";
        inner += "<ns2:MaximumCount>" + PAGE_SIZE + "</ns2:MaximumCount>";
        inner += "</ns2:ResponseElementControl>";
        inner += "</Ext>";
        inner += "</LookupUser>";
        return wrapNcipMessage(inner);
    }

    private class LookupUserTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            // Signed with no parameters, as the request has no query string.
            authHeaders.put("Authorization", buildPrincipalAuthHeader("POST", null));
            // The XML body is built here on the background thread, just before the POST.
            Bundle response = executePost(getFullUrl(), buildLookupUser(), authHeaders);
            // executePost must return a Bundle here, not null, for the page number to be added.
            response.putInt("pageNumber", pageNumber);
            return response;
        }

        @Override
        protected void onPostExecute(Bundle response) {
            // Runs on the main thread.
            listener.handleResponse(owner, response);
        }
    }

    /**
     * Each call starts a new task, since an AsyncTask can run only once.
     */
    public void sendPageRequest() {
        LookupUserTask task = new LookupUserTask();
        task.execute();
    }
}
