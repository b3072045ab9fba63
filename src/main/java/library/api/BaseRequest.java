package library.api;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import util.PageMath;

/**
 * Base for plain HTTP GET requests that answer JSON (reviews, related titles). The result Bundle
 * holds the response body under the "Payload" key, or an empty string when the call failed.
 */
public abstract class BaseRequest {
    /**
     * Listeners read the response body under this key.
     */
    protected static String PAYLOAD_KEY = "Payload";

    /**
     * Connect timeout in milliseconds; no read timeout is set.
     */
    private static int timeout = 30000;

    protected RequestListener listener = null;
    protected BaseRequest self = null;

    public BaseRequest(RequestListener listener) {
        this.listener = listener;
        // Kept so inner task classes can pass the outer request to the listener.
        self = this;
    }

    /**
     * Reads url; an error response is read from the error stream, so the caller still gets its
     * body.
     */
    protected Bundle httpGet(String url) {
        Bundle resultBundle = new Bundle();
        String response = "";
        HttpURLConnection connection = null;
        try {
            // A malformed url throws MalformedURLException, an IOException, so it too ends with an
            // empty payload.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(timeout);

            BufferedInputStream inputStream;
            // getResponseCode sends the request; if it throws, the catch leaves the payload empty.
            if (connection.getResponseCode() < 400) {
                inputStream = new BufferedInputStream(connection.getInputStream());
            } else {
                // HttpURLConnection returns no error stream when the server sent no body.
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }
            response = PageMath.readStream(inputStream);
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                // disconnect runs whether or not reading succeeded.
                connection.disconnect();
            }
        }

        resultBundle.putString(PAYLOAD_KEY, response);
        return resultBundle;
    }
}
