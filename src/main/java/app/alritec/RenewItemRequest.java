/*
 * Posts an NCIP RenewItem for one item in the background. The response Bundle goes to the listener
 * on the main thread, together with owner.
 */
package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.SearchOption;
import app.webaccount.WebFormAccountHandler;
import app.worldcatapi.ResponseListener;

/**
 * Renews one loaned item through the agency's NCIP circulation endpoint; the answer carries the
 * new due date.
 */
public class RenewItemRequest extends AlriTecRequest {

    private String itemId;

    public RenewItemRequest(ResponseListener listener, SearchOption patron, String itemId) {
        super(listener, patron);
        this.itemId = itemId;
    }

    @Override
    protected String getRequestBody() {
        // Gives getNcipUrl; the RenewItem XML is built in the task and posted as the body.
        return getNcipUrl();
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ITEM_RENEW;
    }

    private class RenewItemTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            // The Authorization header is signed for POST when the task runs.
            authHeaders.put("Authorization", buildPrincipalAuthHeader("POST", null));

            String inner = "<RenewItem>";
            inner += buildInitiationHeader();
            inner += buildUserId();
            inner += "<ItemId>";
            // The item is identified by the agency's registry id together with itemId; the
            // registry id is read when the task runs, not when the request is created.
            inner += "<AgencyId>" + WebFormAccountHandler.getProviderCredentials().getRegistryId() + "</AgencyId>";
            inner += "<ItemIdentifierValue>" + itemId + "</ItemIdentifierValue>";
            inner += "</ItemId>";
            inner += "</RenewItem>";
            String body = wrapNcipMessage(inner);

            return executePost(getFullUrl(), body, authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    /**
     * Starts a fresh task on each call, because an AsyncTask instance can be executed only once.
     */
    public void sendUpdate() {
        RenewItemTask task = new RenewItemTask();
        task.execute();
    }
}
