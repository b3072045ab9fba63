/*
 * Posts one RenewAllItem extension message for the patron in the background. The response Bundle
 * goes to the listener on the main thread, together with owner.
 */
package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.SearchOption;
import app.worldcatapi.ResponseListener;

/**
 * Renews every loan of the patron at once, through the circulation endpoint's RenewAllItem
 * extension; the answer holds one RenewInformation per loan, with a Problem for each refusal.
 */
public class RenewAllRequest extends AlriTecRequest {

    public RenewAllRequest(ResponseListener listener, SearchOption patron) {
        super(listener, patron);
    }

    @Override
    protected String getRequestBody() {
        // Supplies getNcipUrl; the XML travels as the POST body built in RenewAllTask.
        return getNcipUrl();
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ITEM_RENEW_ALL;
    }

    private class RenewAllTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            authHeaders.put("Authorization", buildPrincipalAuthHeader("POST", null));

            // The initiation header and the user id go inside ns2:RenewAllItem within Ext, not at
            // the top level as in RenewItem, because the whole operation is an extension. No item
            // ids are sent, so the request covers every loan.
            String inner = "<Ext>";
            inner += "<ns2:RenewAllItem>";
            inner += buildInitiationHeader();
            inner += buildUserId();
            inner += "</ns2:RenewAllItem>";
            inner += "</Ext>";
            String body = wrapNcipMessage(inner);

            return executePost(getFullUrl(), body, authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    public void sendRequest() {
        RenewAllTask task = new RenewAllTask();
        task.execute();
    }
}
