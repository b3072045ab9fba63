/*
 * Shared HTTP plumbing for the request classes: each subclass supplies an API key, a path and a
 * type, and buildUrl joins the base URL with that path. The send methods perform blocking DELETE,
 * GET or POST calls with an "apikey" Authorization header. Each wraps the response body under
 * payloadKey, plus the X-Exl-Api-Remaining header as an int when present, in a Bundle. Subclasses
 * call them from AsyncTask.doInBackground and then hand the Bundle to callback in onPostExecute on
 * the main thread.
 */
package app.request;

import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;
import util.PageMath;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

abstract public class BaseRequest {

	/**
	 * Returned by getType so that a shared callback can tell which request produced a Bundle.
	 */
	public enum RequestType {
		LOGIN_REQUEST,
	    ACCOUNT_INFO_REQUEST,
	    SEARCH_REQUEST,
        ISBNS_RECORDS_REQUEST,
        ACCOUNT_FEES_REQUEST,
		HOLD_CANCEL_REQUEST,
        HOLD_REQUEST,
        ITEMS_OUT_REQUEST,
        ITEM_RENEW,
        ITEMS_HELD_REQUEST,
        BIB_HOLDINGS_REQUEST,
        BIB_LOOKUP_REQUEST;
	}

    /**
     * Connect timeout in milliseconds (30 s), applied by all three send methods; it bounds
     * connection setup only.
     */
    private static int timeout = 30000;
    /**
     * Bundle key for the response body; every send method stores it, as "" when no body could be
     * read.
     */
    protected static String payloadKey = "Payload";

    /**
     * Set by the constructor; the subclasses' tasks call onResult on it from onPostExecute.
     */
    protected ResultCallback callback = null;

	public BaseRequest(ResultCallback callback) {
        super();

        this.callback = callback;
    }

    /**
     * Blocking, so it must run off the main thread. Only the success stream is read: an error
     * status makes getInputStream throw, which leaves payload "" and stores no header.
     */
    protected Bundle sendDelete(String targetURL) {
        Bundle bundle = new Bundle();
        String payload = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(targetURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("DELETE");
                urlConnection.setRequestProperty("Authorization", "apikey " + getApiKey());
                urlConnection.setConnectTimeout(timeout);
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // Parsed to an int and stored under the same name, only after a successful
                // response.
                String hdr = urlConnection.getHeaderField("X-Exl-Api-Remaining");
                if (hdr != null) {
                    bundle.putInt("X-Exl-Api-Remaining", Integer.valueOf(hdr));
                }
                payload = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            ;
        }
        bundle.putString(payloadKey, payload);

        return bundle;
    }

    /**
     * Blocking GET. params become extra request headers, not query parameters, and may be null.
     * They are applied after Authorization, so an entry with that name replaces it.
     */
    protected Bundle sendGet(String url, Map<String, String> params) {
        Bundle bundle = new Bundle();
        String payload = "";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/JSON");
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setRequestProperty("Authorization", "apikey " + getApiKey());
                if (params != null) {
                    for (String key : params.keySet()) {
                        String val = params.get(key);
                        urlConnection.setRequestProperty(key, val);
                    }
                }
                BufferedInputStream in;
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    String hdr = urlConnection.getHeaderField("X-Exl-Api-Remaining");
                    if (hdr != null) {
                        bundle.putInt("X-Exl-Api-Remaining", Integer.valueOf(hdr));
                    }
                } catch (IOException e) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                }
                payload = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            ;
        }
        bundle.putString(payloadKey, payload);

        return bundle;
    }

    /**
     * Blocking POST of urlParameters as a UTF-8 body, sent with Content-Type application/json.
     * urlParameters must be non-null; headers may be null and are applied after the fixed headers.
     */
    protected Bundle sendPost(String targetURL, String urlParameters, Map<String, String> headers) {
        Bundle bundle = new Bundle();
        HttpURLConnection urlConnection = null;
        String payload = "";
        try {
            URL url = new URL(targetURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/JSON");
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setRequestProperty("Authorization", "apikey " + getApiKey());
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        String val = headers.get(key);
                        urlConnection.setRequestProperty(key, val);
                    }
                }
                byte[] urlParameterBytes = urlParameters.getBytes(Charset.forName("UTF-8"));
                // Counts bytes, not characters, so a multibyte character such as "é" counts as 2.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(urlParameterBytes.length));
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(urlParameterBytes);
                BufferedInputStream in;
                // getResponseCode completes the exchange; the status is checked explicitly here,
                // e.g. 401 selects getErrorStream.
                if (urlConnection.getResponseCode() < 400) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                }
                payload = PageMath.readStream(in);
                // Read after the body, so unlike sendGet the header is stored for error responses
                // too.
                String hdr = urlConnection.getHeaderField("X-Exl-Api-Remaining");
                if (hdr != null) {
                    bundle.putInt("X-Exl-Api-Remaining", Integer.valueOf(hdr));
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            ;
        }
        bundle.putString(payloadKey, payload);

        return bundle;
    }

    protected String getBaseUrl() {
        return AccountManager.getProviderCredentials().getAlmaUrl();
    }

    protected String buildUrl() {
        // E.g. base "B" and path "/users/u1" give "B/users/u1"; SearchRequest appends its query
        // after this.
        String url = getBaseUrl() + getPath();

        return url;
    }

    /**
     * Sent as "apikey <key>" in the Authorization header by every send method.
     */
    abstract protected String getApiKey();
    abstract protected String getPath();
    abstract public RequestType getType();
}
