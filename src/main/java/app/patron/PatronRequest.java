/*
 * Base for the patron API calls, each sending a GET to the provider's host URL followed by a
 * subclass query string. Subclasses supply getQueryString and getRequestType and run executeGet in
 * a background task; listeners receive the Bundle together with owner, which the constructor sets
 * to this request. Unlike AlriTecRequest, the response text is stored unchanged, with no namespace
 * stripping.
 */
package app.patron;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.account2.AccountRequestHandler;
import app.patronapi.ResponseListener;
import util.PageMath;

public abstract class PatronRequest {
    private static int timeoutMillis = 30000;

    protected static String resultKey = "Payload";

    protected ResponseListener listener = null;

    protected PatronRequest owner = null;

    public PatronRequest(ResponseListener listener) {
        this.listener = listener;
        this.owner = this;
    }

    protected String getUrl() {
        return getBaseUrl() + getQueryString();
    }

    protected String getBaseUrl() {
        return AccountRequestHandler.getProviderCredentials().getHostUrl();
    }

    protected abstract String getQueryString();

    abstract public RequestType getRequestType();

    public static enum RequestType {
        LOGIN_REQUEST,
        ACCOUNT_INFO_REQUEST,
        SEARCH_REQUEST,
        ISBNS_RECORDS_REQUEST,
        ACCOUNT_FEES_REQUEST,
        ITEMS_OUT_REQUEST,
        ITEMS_HELD_REQUEST,
        HOLD_CANCEL_REQUEST,
        ITEM_RENEW,
        BIB_HOLDINGS_REQUEST,
        HOLD_REQUEST,
    }

    protected Bundle executeGet(String urlString, Map<String, String> headers) {
        Bundle result = new Bundle();

        String responseString = "";
        InputStream in;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/xml");
                urlConnection.setRequestProperty("Accept", "application/xml");
                // Only connecting is bounded by timeoutMillis; reads have no timeout.
                urlConnection.setConnectTimeout(timeoutMillis);
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }
                // An HTTP error status makes getInputStream throw, so the error body is read
                // instead; other IOExceptions leave the payload empty, but the key is still
                // stored.
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException e) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                }
                responseString = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }

        } catch (IOException e) {

        }

        result.putString(resultKey, responseString);
        return result;
    }

}
