/*
 * Base for authorized JSON calls to the library API: subclasses give a path and a request type,
 * and their background tasks call sendGet, sendPost or sendDelete on the base URL from
 * AccountController's provider credentials. Each send attaches the bearer token stored in
 * AccountController. With no token or a 401 reply, it starts a TokenRequest with this object as
 * callback and returns null. The token answer comes back to onResponse, which stores it, and
 * subclasses that override onResponse then resend themselves. Results travel as a Bundle whose
 * "Payload" string is the response body.
 */
package request2;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;

import ui.ViewConfig;
import app.account5.AccountController;
import model.AccessTokenResult;
import http.BaseRequest;
import http.RequestListener;
import util.PageMath;

abstract public class LibraryRequest implements RequestListener {

    /**
     * Tags each request kind, so a listener that receives several kinds of request can tell them
     * apart through getRequestType.
     */
    public enum RequestType {
        LOGIN_REQUEST,
        ACCOUNT_INFO_REQUEST,
        SEARCH_REQUEST,
        ISBNS_RECORDS_REQUEST,
        ACCOUNT_FEES_REQUEST,
        ITEMS_OUT_REQUEST,
        ITEMS_HELD_REQUEST,
        GET_ITEMS,
        GET_BIBS,
        READING_HISTORY_REQUEST,
        HOLD_CANCEL_REQUEST,
        ITEM_RENEW,
        BIB_HOLDINGS_REQUEST,
        PATRON_EMAIL_SEARCH_REQUEST,
        HOLD_REQUEST
    }

    /**
     * Connect timeout in milliseconds, 30000 = 30 s; it is applied only through setConnectTimeout.
     */
    private static int timeout = 30000;
    protected static String payloadKey = "Payload";
    protected ViewConfig listener = null;
    /**
     * Set once a token answer fails to parse. From then on reauthenticate starts no more token
     * fetches for this request, which stops a cycle of token fetch and retry.
     */
    private boolean tokenParseFailed = false;

    public LibraryRequest(ViewConfig listener) {
        super();
        this.listener = listener;
    }

    abstract public RequestType getRequestType();
    abstract protected String getPath();

    /**
     * The path is appended with no separator, so the base URL has to end with one.
     */
    protected String getUrl() {
        return getBaseUrl() + getPath();
    }

    protected String getBaseUrl() {
        return AccountController.getProviderCredentials().getUrl();
    }

    // Token response: store the new access token for later requests
    @Override   // RequestListener
    public void onResponse(BaseRequest request, Bundle bundle) {
        // The bundle is the TokenRequest's answer; a JSONException leaves the previous token in
        // AccountController and marks tokenParseFailed.
        try {
            AccessTokenResult result = new AccessTokenResult(bundle);
            AccountController.setAuthListener(result);
        } catch (JSONException e) {
            tokenParseFailed = true;
        }
    }

    /**
     * Returns null when there is no token yet or it was refused (401), after starting a token
     * fetch. Otherwise it returns a bundle whose payload is the body, or "" on an IO failure.
     */
    protected Bundle sendGet(String url, Map<String, String> headers) {
        Bundle resultBundle = new Bundle();
        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/JSON");

            // Checked before getResponseCode, so a request without a token is never sent. The null
            // return tells onPostExecute that the token callback will rerun the request.
            AccessTokenResult accessTokenResult = AccountController.getAuthListener();
            if (accessTokenResult != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + AccountController.getAuthListener().getAccessToken());
            } else {
                reauthenticate();
                return null;
            }

            httpURLConnection.setConnectTimeout(timeout);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            // A rejected token is renewed as in sendPost; the request's retry brings the answer.
            if (httpURLConnection.getResponseCode() == 401) {
                reauthenticate();
                return null;
            }

            BufferedInputStream inputStream;
            try {
                // The error stream is read when getInputStream throws, so an error status still
                // yields its body as the payload.
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            } catch (IOException e) {
                inputStream = new BufferedInputStream(httpURLConnection.getErrorStream());
            }

            response = PageMath.readStream(inputStream);
        } catch (IOException e) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // After an IOException the payload stays "", so a failed call and an empty body look the
        // same to callers.
        resultBundle.putString(payloadKey, response);
        return resultBundle;
    }

    /**
     * Same contract as sendGet.
     */
    protected Bundle sendPost(String url, String data, Map<String, String> headers) {
        Bundle resultBundle = new Bundle();
        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/JSON");

            AccessTokenResult accessTokenResult = AccountController.getAuthListener();
            if (accessTokenResult != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + AccountController.getAuthListener().getAccessToken());
            } else {
                reauthenticate();
                return null;
            }

            httpURLConnection.setConnectTimeout(timeout);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            // Content-Length counts UTF-8 bytes, not characters: "é" is one char but two bytes.
            byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(dataBytes.length));
            // The body must be written before getResponseCode, which sends the request and reads
            // the reply.
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            dataOutputStream.write(dataBytes);

            if (httpURLConnection.getResponseCode() == 401) {
                reauthenticate();
                return null;
            }

            BufferedInputStream inputStream;
            // Unlike sendGet, the stream is chosen by status: below 400 the body stream, otherwise
            // the error stream.
            if (httpURLConnection.getResponseCode() < 400) {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(httpURLConnection.getErrorStream());
            }
            response = PageMath.readStream(inputStream);

        } catch (IOException e) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        resultBundle.putString(payloadKey, response);

        return resultBundle;
    }

    /**
     * Each call starts a separate background TokenRequest whose answer comes back to this object's
     * onResponse.
     */
    protected void reauthenticate() {
        if (tokenParseFailed) {
            return;
        }
        TokenRequest tokenRequest = new TokenRequest(this);
        tokenRequest.fetchToken();
    }

    /**
     * Sets no Content-Type, Accept or extra headers and reads only the success stream; an error
     * status makes getInputStream throw, leaving the payload "". It returns null on a missing or
     * rejected token, as sendGet does.
     */
    protected Bundle sendDelete(String url) {

        Bundle resultBundle = new Bundle();
        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
            httpURLConnection.setRequestMethod("DELETE");

            AccessTokenResult accessTokenResult = AccountController.getAuthListener();
            if (accessTokenResult != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + AccountController.getAuthListener().getAccessToken());
            } else {
                reauthenticate();
                return null;
            }

            httpURLConnection.setConnectTimeout(timeout);
            if (httpURLConnection.getResponseCode() == 401) {
                reauthenticate();
                return null;
            }
            BufferedInputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            response = PageMath.readStream(inputStream);
        } catch (IOException e) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        resultBundle.putString(payloadKey, response);

        return resultBundle;
    }
}
