package request;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the requests that post a JSON body to the library's own service (initialisation,
 * content searches, SIP2 login). Subclasses run sendRequest on a background task and hand the
 * result to the listener with themselves, so the listener can tell requests apart by event type.
 */
public abstract class BaseRequest2 {

    /**
     * Known kinds of requests
     */
    public enum EventType {
        INITIALISE,
        INTERNAL_SEARCH,
        ENTITY_REQUEST,
        SIP2_AUTH,
        FORMS_LIST,
        ROOMS_LIST
    }

    /**
     * Listeners read the response body under this key.
     */
    protected static String payloadKey = "Payload";

    protected EventListener listener;
    protected BaseRequest2 self;

    public BaseRequest2(EventListener listener) {
        this.listener = listener;
        // Kept so inner task classes can pass this request to the listener.
        this.self = this;
    }

    protected abstract String getEndpoint();

    public abstract EventType getEventType();

    /**
     * Posts body as JSON to address (a GET when body is null) and returns a bundle with the
     * response text under "Payload"; error responses keep their body, and a failed connection
     * leaves "Payload" null.
     */
    protected Bundle sendRequest(String address, String body) {
        Bundle data = new Bundle();
        String payload = null;

        try {
            URL url = new URL(address);
            // A bad address throws MalformedURLException, an IOException, and ends with a null
            // Payload.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            try {
                // 15 s to connect, then up to 30 s for each read; running out is an IOException
                // and leaves Payload null.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Cache-Control", "no-cache");

                // Method and headers must be set before getOutputStream, which starts the request.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    // Encoded as UTF-8 to match the charset named in Content-Type.
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                } else {
                    connection.setRequestMethod("GET");
                }

                InputStream in;
                // error responses carry their body in the error stream
                try {
                    in = connection.getInputStream();
                } catch (IOException ioe) {
                    in = connection.getErrorStream();
                }

                // HttpURLConnection returns no error stream when the server sent no body, which
                // leaves Payload null.
                if (in != null) {
                    payload = readStream(in);
                }
            } finally {
                // Disconnects on failure as well as on success.
                connection.disconnect();
            }
        } catch (IOException ioe) {
            // A failure partway through reading gives null rather than partial text.
            payload = null;
        }

        data.putString(payloadKey, payload);
        return data;
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        // Bytes are decoded once at the end, so a multi-byte character split across two buffer
        // reads stays whole.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
