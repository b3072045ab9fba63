package http;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import util.PageMath;

/**
 * Base for plain HTTP POST requests. The result Bundle holds the response body under the
 * "Payload" key, or an empty string when the call failed.
 */
public abstract class BaseRequest {
    /**
     * Subclasses and callers read the body from the Bundle under this key.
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
     * Posts body to url with the given content type. Caller headers are set after the defaults, so
     * they can override them. Error responses are read from the error stream.
     */
    protected Bundle sendRequest(String url, String body, Map<String, String> headers, String contentType) {
        Bundle resultBundle = new Bundle();
        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it too yields an
            // empty payload.
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            // Set before the caller headers so a caller may replace it.
            httpURLConnection.setRequestProperty("Content-Type", contentType);
            httpURLConnection.setConnectTimeout(timeout);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            // Content-Length counts UTF-8 bytes, not characters.
            byte[] bodyBytes = body.getBytes(Charset.forName("UTF-8"));
            // Set after the caller headers, so a caller value for Content-Length is overwritten.
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));
            // getOutputStream connects, so every header must be set before this call.
            DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            outputStream.write(bodyBytes);

            BufferedInputStream inputStream;
            // From 400 up, getInputStream throws, so the body is read from the error stream. 3xx
            // codes are read as normal responses.
            if (httpURLConnection.getResponseCode() < 400) {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(httpURLConnection.getErrorStream());
            }
            // An error body is returned under the same key as a success body. Any IOException
            // leaves the empty string.
            response = PageMath.readStream(inputStream);
        } catch (IOException e) {
        } finally {
            // Disconnects whether or not the call failed.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        resultBundle.putString(PAYLOAD_KEY, response);
        return resultBundle;
    }
}
