/*
 * Sends a SIP2 barcode-and-PIN login as a JSON body to the /sip2login path on the proxy, using a
 * background task, and hands the reply bundle to the request's listener. The body is built once in
 * the constructor, so login needs no further setup.
 */
package app.sip2;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import app.auth3.SipAuthenticator;
import request.BaseRequest2;
import request.EventListener;

public class Sip2LoginRequest extends BaseRequest2 {
    private String requestBody;

    protected String getPath(){
        return "/sip2login";
    }

    /**
     * The login path on the SIP2 proxy named in the provider's credentials.
     */
    @Override
    protected String getEndpoint(){
        return SipAuthenticator.getProxyUrl() + getPath();
    }

    @Override
    public EventType getEventType(){
        return EventType.SIP2_AUTH;
    }

    public void login(){
        LoginTask task=new LoginTask();
        task.execute();
    }

    /**
     * doInBackground sends the request off the main thread, and onPostExecute delivers the reply
     * on the main thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            return sendRequest(getEndpoint(), requestBody);
        }

        @Override
        protected void onPostExecute(Bundle resultsData) {
            listener.onRequestComplete(self, resultsData);
        }
    }

    public Sip2LoginRequest(EventListener listener, String barcode, String pin){
        super(listener);
        // JSONObject.quote turns each value into an escaped JSON string literal, so quotes or
        // backslashes in a barcode or PIN keep the body valid.
        this.requestBody = "{\"accesskey\":\"YOUR_ACCESS_KEY\", \"barcode\":"+JSONObject.quote(barcode)+",\"pin\":"+JSONObject.quote(pin)+"}";
    }
}
