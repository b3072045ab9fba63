/*
 * Base for the app's API calls: subclasses supply a host, a path and a RequestType. The shared
 * doGet and doPost run a blocking HTTP request and wrap the reply text in a Bundle under
 * payloadKey. Failures do not throw: the payload is either empty or holds the server's error body.
 * Subclasses call these methods from background tasks and report through the BundleCallback given
 * to the constructor, passing self so the receiver can branch on getType().
 */
package app.api;

import android.os.Bundle;

import callback.BundleCallback;

import util.PageMath;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

public abstract class ApiRequest {

    /**
     * Bundle key for the response body; subclasses read replies back with this same key.
     */
    protected static String payloadKey = "Payload";

    protected BundleCallback callback = null;
    /**
     * Inner AsyncTask classes hand this reference to callbacks so the receiver gets the outer
     * request, not the task.
     */
    protected ApiRequest self = null;

    public ApiRequest(BundleCallback callback) {
        this.callback = callback;
        this.self = this;
    }

    protected String getUrl() {
        // Host and path are joined with no separator, so getPath must start with "/" and may carry
        // the query string; every path returned in these files does.
        return getHost() + getPath();
    }

    protected abstract String getHost();

    /**
     * Fixed headers are set first and caller headers after, so a caller entry with the same name
     * replaces the default because setRequestProperty overwrites.
     */
    protected Bundle doGet(String url, HashMap<String, String> headers) {
        Bundle response = new Bundle();
        String data = "";

        try {
            URL address = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)address.openConnection();

            try {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/JSON");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Accept", "gzip, deflate");

                if (headers != null) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }

                BufferedInputStream input;

                try {
                    input = new BufferedInputStream(connection.getInputStream());
                } catch (IOException e) {
                    // An error status makes getInputStream throw, so the error body is read
                    // instead; subclasses then look for an ErrorNumber in it.
                    input = new BufferedInputStream(connection.getErrorStream());
                }

                data = PageMath.readStream(input);

            } finally {
                // Runs in finally so the connection is released even when reading fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            // the payload stays empty
        }

        // A malformed URL or a failed connect leaves data as "", so the Bundle carries the key
        // even after a failure.
        response.putString(ApiRequest.payloadKey, data);

        return response;
    }

    protected abstract String getPath();

    public abstract RequestType getType();

    /**
     * Works like doGet but writes the payload as the request body and reads the error body in the
     * outer catch.
     */
    protected Bundle doPost(String url, String payload, HashMap<String, String> headers) {
        Bundle response = new Bundle();
        String data = "";
        HttpURLConnection connection = null;

        try {
            URL address = new URL(url);
            connection = (HttpURLConnection)address.openConnection();

            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/JSON");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Accept", "gzip, deflate");

                if (headers != null) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }

                // Content-Length counts encoded bytes, not characters, so a payload with
                // multi-byte characters still gets the right length.
                byte[] postData = payload.getBytes(Charset.forName("UTF-8"));
                connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
                (new DataOutputStream(connection.getOutputStream())).write(postData);

                data = PageMath.readStream(new BufferedInputStream(connection.getInputStream()));

            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // the payload stays empty
        } catch (IOException e) {
            // An I/O failure after connecting puts the server's error body into the payload
            // instead of leaving it empty.
            data = PageMath.readStream(new BufferedInputStream(connection.getErrorStream()));
        }

        response.putString(ApiRequest.payloadKey, data);

        return response;
    }

    /**
     * Each subclass returns one of these from getType, and shared callbacks use it to tell which
     * request finished.
     */
    public enum RequestType {GET_AUTH_TOKEN, GET_SESSION_TOKEN,
        SEARCH_INFO_REQUEST, SEARCH_REQUEST, RETRIEVE_REQUEST, ISBNS_RECORDS_REQUEST,
        CITATIONS_REQUEST}

}
