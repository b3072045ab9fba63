/*
 * Sends the app's HTTP calls and returns each response body as a string under the "Payload" key of
 * a Bundle. Each subclass supplies its RequestType, base URL and path; getUrl joins them, and the
 * subclass's background task calls get, post or delete. listener is the callback the finished
 * request is handed to. get and delete turn an I/O failure into an empty payload, while post also
 * tries to read the server's error stream.
 */
package app.request2;

import android.os.Bundle;

import util.PageMath;
import callback3.ResponseCallback;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * An abstract class whose subclasses implement an API request .
 *
 */
public abstract class ApiRequest {
    /**
     * Each subclass reports one of these constants. Shared base classes and callbacks branch on it
     * to choose the path, the HTTP method and how a response is handled.
     */
    public enum RequestType {
        OATH_REQUEST,
        LIBRARY_ACCOUNT_REQUEST,
        HOLD_REQUEST,
        RENEW_REQUEST,
        HOLD_CANCEL_REQUEST,
        LOGIN_REQUEST,
        ITEM_OUT_REQUEST,
        ITEMS_OUT_REQUEST,
        CHECKOUT_CANCEL_REQUEST,
        CHECKOUT_REQUEST,
        CHECKOUT_CONTENT_LINK_REQUEST,
        ITEMS_HELD_REQUEST,
        BIB_HOLDINGS_REQUEST,
        SEARCH_REQUEST,
        AVAILABILITY_REQUEST,
        RECORD_METADATA_REQUEST,
        ISBNS_RECORDS_REQUEST
    }

    /**
     * Every helper stores the body under this key, so anything reading a response Bundle must use
     * the same key.
     */
    protected static String payloadKey = "Payload";
    protected ResponseCallback listener = null;
    /**
     * Holds this, so inner task classes can pass the request to listener as self.
     */
    protected ApiRequest self = null;

    public ApiRequest(ResponseCallback listener) {
        this.listener = listener;
        self = this;
    }

    /**
     * Returns the request type
     * (@link RequestType)
     */
    public abstract RequestType getRequestType();

    /**
     * Returns the specific base path for the request
     * @return base path
     */
    protected abstract String getBaseUrl();

    /**
     * Returns the particular API path suffix.
     * @return path
     */
    protected abstract String getPath();

    protected String getUrl() {
        return getBaseUrl() + getPath();
    }

    /**
     * Convenience method to make a DELETE call. Returns JSON payload encapsulated in a bundle.
     * @return bundle containing response payload
     */
    protected Bundle delete(String urlStr, HashMap<String, String> headers) {
        // Created before the try, so a Bundle is returned even when the connection cannot be
        // opened.
        Bundle bundle = new Bundle();
        // Stays empty if an IOException occurs before the body has been read.
        String result = "";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            try {
                urlConnection.setRequestMethod("DELETE");
                urlConnection.setRequestProperty("Accept", "application/JSON");
                urlConnection.setRequestProperty("Content-Type", "application/JSON");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");

                // Caller headers are set after the defaults, and setRequestProperty replaces an
                // existing value, so a caller's Accept or Content-Type wins.
                if (headers != null) {
                    for (String key: headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }

                // read the output from the server
                BufferedInputStream in;

                // getInputStream throws an IOException for an error status such as 404. The error
                // stream then supplies the server's error body, so the caller gets that body
                // instead of an empty payload.
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException ex) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                }

                result = PageMath.readStream(in);
            } finally {
                // Runs in finally, so the connection is released after the body is read, and also
                // when reading fails.
                urlConnection.disconnect();
            }
        } catch (IOException ex) {}

        // On an I/O failure this stores the empty string set above.
        bundle.putString(ApiRequest.payloadKey, result);
        return bundle;
    }

    /**
     * Convenience method to make a GET call. Returns JSON payload encapsulated in a bundle.
     * @return bundle containing response payload
     */
    protected Bundle get(String urlStr, HashMap<String, String> headers) {
        Bundle bundle = new Bundle();
        String result = "";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            try {
                // No Content-Type is set because a GET sends no body.
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept","application/JSON");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");

                if (headers != null) {
                    for (String key: headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }

                // read the output from the server
                BufferedInputStream in;

                // As in delete, an error status falls back to the error stream so its body becomes
                // the payload.
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException ex) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                }

                result = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException ex) {}

        bundle.putString(ApiRequest.payloadKey, result);
        return bundle;
    }


    /**
     * Convenience method to make a POST call. Returns JSON payload encapsulated in a bundle.
     * @return bundle containing response payload
     */
    protected Bundle post(String urlStr, String requestData,
                                  HashMap<String, String> headers, String contentType) {
        Bundle bundle = new Bundle();
        String result = "";

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                // Required before getOutputStream; otherwise HttpURLConnection refuses to open the
                // output stream.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", contentType);
                urlConnection.setRequestProperty("Accept", "application/JSON");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");

                if (headers != null) {
                    for (String key: headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }

                // Content-Length has to count UTF-8 bytes, not characters: "é" is one character
                // but two bytes, so the length comes from input.length.
                byte[] input = requestData.getBytes(Charset.forName("UTF-8"));
                urlConnection.setRequestProperty("Content-Length",
                        Integer.toString(input.length));
                // Opening the output stream sends the request headers, so every setRequestProperty
                // call must come before this line.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(input);

                //read the output from the server
                BufferedInputStream inStream;
                // A non-2xx status throws here; the error body is read before the connection is
                // released.
                try {
                    inStream = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException ex) {
                    inStream = new BufferedInputStream(urlConnection.getErrorStream());
                }
                result = PageMath.readStream(inStream);
            } finally {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException ignore) {
        } catch (IOException ignore) {
            //read the output from the server
            BufferedInputStream inStream = new BufferedInputStream(urlConnection.getErrorStream());
            // Reached when opening the connection, writing the body or another step outside the
            // inner try throws an IOException. The error stream is read so any reply from the
            // server still becomes the payload. A malformed URL is caught by the earlier clause
            // and leaves the payload empty.
            result = PageMath.readStream(inStream);
        }

        bundle.putString(ApiRequest.payloadKey, result);
        return bundle;
    }
}
