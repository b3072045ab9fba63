/*
 * Cancels one of a patron's hold requests through the circulation (NCIP) service.
 * sendCancelRequest starts a background task that builds a CancelRequestItem message from the
 * shared initiation header, the patron's user id and the request id, wraps it with wrapNcipMessage
 * and posts it with a principal-signed Authorization header. The response Bundle reaches the
 * listener on the main thread, with this request as owner.
 */
package app.alritec;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.catalog3.SearchOption;
import app.webaccount.WebFormAccountHandler;
import app.worldcatapi.ResponseListener;

public class CancelHoldRequest extends AlriTecRequest {

    private String patronId;
    private String requestId;

    public CancelHoldRequest(ResponseListener listener, SearchOption patron, String requestId) {
        super(listener, patron);
        this.requestId = requestId;
        this.patronId = patron.getKey();
    }

    @Override
    protected String getRequestBody() {
        // Returns the endpoint URL, not a body: the base URL is empty, so getFullUrl yields
        // exactly getNcipUrl(), and the XML body is built in the task instead.
        return getNcipUrl();
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.HOLD_CANCEL_REQUEST;
    }

    private class CancelHoldTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Map<String, String> authHeaders = new HashMap<String, String>();
            // Signed with a null path, so no parameter lines enter the signature; the principalID
            // is the same patron key held in patronId.
            authHeaders.put("Authorization", buildPrincipalAuthHeader("POST", null));

            String inner = "<CancelRequestItem>";
            inner += buildInitiationHeader();
            inner += "<UserId>";
            inner += "<AgencyId>" + WebFormAccountHandler.getProviderCredentials().getRegistryId() + "</AgencyId>";
            inner += "<UserIdentifierValue>" + patronId + "</UserIdentifierValue>";
            inner += "</UserId>";
            inner += "<RequestId>";
            inner += "<AgencyId>" + WebFormAccountHandler.getProviderCredentials().getRegistryId() + "</AgencyId>";
            inner += "<RequestIdentifierValue>" + requestId + "</RequestIdentifierValue>\n";
            inner += "</RequestId>";
            inner += "<RequestType ncip:Scheme=\"http://www.niso.org/ncip/v1_0/imp1/schemes/requesttype/requesttype.scm\">Hold</RequestType>";
            inner += "<RequestScopeType ncip:Scheme=\"http://www.niso.org/ncip/v1_0/imp1/schemes/requestscopetype/requestscopetype.scm\">Bibliographic Item</RequestScopeType>";
            inner += "</CancelRequestItem>";
            String body = wrapNcipMessage(inner);

            return executePost(getFullUrl(), body, authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    public void sendCancelRequest() {
        CancelHoldTask task = new CancelHoldTask();
        task.execute();
    }

}
