/*
 * Builds an NCIP RequestItem that asks for a bibliographic-level hold and posts it off the main
 * thread. The response Bundle goes back to the listener on the main thread, together with this
 * request's owner.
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
 * Places a hold on a bibliographic record for pickup at a branch, through the agency's NCIP
 * circulation endpoint; the answer carries the new request id and the queue position.
 */
public class PlaceHoldRequest extends AlriTecRequest {

    private String recordId;
    private String pickupLocation;

    public PlaceHoldRequest(ResponseListener listener, SearchOption patron, String recordId, String pickupLocation) {
        super(listener, patron);
        this.recordId = recordId;
        this.pickupLocation = pickupLocation;
    }

    /**
     * Returns getNcipUrl rather than the XML message; the message itself is built in PlaceHoldTask
     * and posted as the body.
     */
    @Override
    protected String getRequestBody() {
        return getNcipUrl();
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.HOLD_REQUEST;
    }

    private class PlaceHoldTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The header is signed for POST inside the task, so it is made when the request is
            // sent, not when this object is created.
            Map<String, String> authHeaders = new HashMap<String, String>();
            authHeaders.put("Authorization", buildPrincipalAuthHeader("POST", null));

            String inner = "<RequestItem>";
            inner += buildInitiationHeader();
            inner += buildUserId();
            inner += "<BibliographicId>";
            inner += "<BibliographicRecordId>";
            // The record is named by its id together with the agency's registry id from the
            // provider credentials. RequestScopeType marks the hold as bibliographic, so it
            // applies to the title rather than to one copy.
            inner += "<BibliographicRecordIdentifier>" + recordId + "</BibliographicRecordIdentifier>";
            inner += "<AgencyId>" + WebFormAccountHandler.getProviderCredentials().getRegistryId() + "</AgencyId>";
            inner += "</BibliographicRecordId>";
            inner += "</BibliographicId>";
            inner += "<RequestType ncip:Scheme=\"http://www.niso.org/ncip/v1_0/imp1/schemes/requesttype/requesttype.scm\">Hold</RequestType>";
            inner += "<RequestScopeType ncip:Scheme=\"http://www.niso.org/ncip/v1_0/imp1/schemes/requestscopetype/requestscopetype.scm\">Bibliographic Item</RequestScopeType>";
            inner += "<PickupLocation>" + pickupLocation + "</PickupLocation>";
            inner += "</RequestItem>";
            String body = wrapNcipMessage(inner);

            return executePost(getFullUrl(), body, authHeaders);
        }

        @Override
        protected void onPostExecute(Bundle response) {
            listener.handleResponse(owner, response);
        }
    }

    /**
     * Each call starts a new AsyncTask, because a task instance can be executed only once.
     */
    public void submit() {
        PlaceHoldTask task = new PlaceHoldTask();
        task.execute();
    }
}
