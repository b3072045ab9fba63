package authrequest;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import app.listener.ResultCallback;
import util.PageMath;

/**
 * Base for the calls of an OpenID Connect login after the authorization step (token, user info):
 * each runs once on a background task and hands the answer to the callback with itself, the body
 * under "Payload" ("" when nothing was read).
 */
public abstract class AuthRequest {

    public enum RequestType {
        TOKEN_REQUEST,
        USER_INFO_REQUEST
    }

    /**
     * This applies only to connecting; no read timeout is set here.
     */
    private static int timeoutMillis = 30000;

    /**
     * Callers read the answer back under this key.
     */
    protected static String payloadKey = "Payload";

    protected ResultCallback callback;

    public AuthRequest(ResultCallback callback) {
        this.callback = callback;
    }

    public abstract RequestType getType();

    /**
     * Sends the request; runs off the main thread.
     */
    protected abstract Bundle send();

    /**
     * Each call starts a new task, since an AsyncTask can run only once.
     */
    public void execute() {
        new AuthTask().execute();
    }

    /**
     * Error answers keep their body, read from the error stream.
     */
    protected Bundle sendPost(String targetUrl, String formBody, Map<String, String> headers) {
        Bundle bundle = new Bundle();
        String payload = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(timeoutMillis);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "application/json");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                // Content-Length counts UTF-8 bytes, not characters. For example, "é" is one
                // character but two bytes.
                byte[] body = formBody.getBytes(Charset.forName("UTF-8"));
                connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                // This must be set before getOutputStream is called; the body write is what sends
                // the request.
                connection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(body);
                // The body is closed before reading, so the server sees the whole request.
                out.close();
                payload = readBody(connection);
            } finally {
                // Disconnect runs even when writing or reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // A failed connection leaves the payload empty.
        }
        // Both a failed connection and an empty body give "", so callers can't tell the two apart.
        bundle.putString(payloadKey, payload);
        return bundle;
    }

    protected Bundle sendGet(String targetUrl, Map<String, String> headers) {
        Bundle bundle = new Bundle();
        String payload = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl).openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(timeoutMillis);
                connection.setRequestProperty("Accept", "application/json");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                payload = readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A failed connection leaves the payload empty.
        }
        bundle.putString(payloadKey, payload);
        return bundle;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in;
        // Codes of 400 and above have their body on the error stream, which may be null when there
        // is none. In that case "" is returned.
        if (connection.getResponseCode() < 400) {
            in = connection.getInputStream();
        } else {
            in = connection.getErrorStream();
        }
        if (in == null) {
            return "";
        }
        return PageMath.readStream(new BufferedInputStream(in));
    }

    private class AuthTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The network call runs here, off the main thread.
            return send();
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // Runs on the main thread after the call has finished.
            callback.onResult(AuthRequest.this, data);
        }
    }
}
