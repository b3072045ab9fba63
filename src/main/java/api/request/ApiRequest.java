/*
 * Base for the request classes: each subclass supplies a path and a type, then calls one of the
 * execute methods from a background task. Each execute method opens an HTTP connection to baseUrl
 * plus buildPath and signs it with HMAC-SHA1 over the method, credentials, workstation, path, date
 * and PIN. It then adds any extra headers and, for POST and PUT, writes a body. It returns the
 * response text, an error body or an empty string in a Bundle under PAYLOAD_KEY. Provider
 * credentials are fetched from IlsManager on each call.
 */
package api.request;

import android.os.Bundle;
import android.util.Base64;

import app.ils2.IlsManager;
import app.network.ResultListener;
import util.PageMath;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class ApiRequest {
    /**
     * Bundle key under which every execute method stores the response text; listeners read the
     * payload back with this same key.
     */
    protected static String PAYLOAD_KEY = "Payload";

    protected ResultListener callback = null;
    /**
     * Kept so inner task classes in subclasses can hand the request itself to the listener's
     * onResult.
     */
    protected ApiRequest self = null;

    public ApiRequest(ResultListener resultCallback)
    {
        callback = resultCallback;
        self = this;
    }

    /**
     * The message joins method, provider signature, workstation id, path, date and PIN with no
     * separators, e.g. "GET" + signature + "1" + "/patron/123" + date + "" when no PIN is given.
     * The path is the one from buildPath, without the base URL. The same date string also goes
     * into the date header. This must run after setRequestMethod, since the method is read back
     * from the connection.
     */
    private void signRequest(HttpURLConnection conn, String path, String pin, String workstationId)
    {
        // A missing PIN counts as empty, so requests without a patron still get signed.
        if(pin == null)
            pin = "";

        // Without a workstation id, "1" is used in the signed message.
        if(workstationId == null)
            workstationId = "1";

        String date = httpDate();

        String message = String.format("%s%s%s%s%s%s",
            conn.getRequestMethod(),
            IlsManager.getProviderCredentials().getSignature(),
            workstationId,
            path,
            date,
            pin);

        try {
            Mac sha1 = Mac.getInstance("HmacSHA1");
            // The access key's bytes are the HMAC key; the header then carries the provider key
            // and the Base64 hash.
            SecretKeySpec key = new SecretKeySpec(IlsManager.getProviderCredentials().getAccessKey().getBytes(), "HmacSHA1");
            sha1.init(key);
            // NO_WRAP keeps line breaks out of the hash, which a header value cannot hold.
            String hash = Base64.encodeToString(sha1.doFinal(message.getBytes()), Base64.NO_WRAP);
            conn.setRequestProperty("Polarisdate", date);
            String authHeader = String.format("PWS %s:%s",
                IlsManager.getProviderCredentials().getKey(),
                hash);
            conn.setRequestProperty("Authorization", authHeader);
        } catch(Exception e) { }
    }

    public String httpDate()
    {
        // RFC 1123 style date in GMT. The format uses the US locale, so day and month names
        // are always English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // Setting the GMT zone keeps the formatted time in line with the literal GMT suffix,
        // whatever the device zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    public abstract RequestType getType();

    /**
     * The full URL is baseUrl followed by buildPath; buildPath alone is what gets signed.
     */
    protected String fullPath()
    {
        String baseUrl = baseUrl();
        String path = buildPath();
        return baseUrl + path;
    }

    protected String baseUrl()
    {
        // "1" is appended to the provider URL with no separator, so a provider URL U gives U1, and
        // a full path such as U1/patron/123.
        return IlsManager.getProviderCredentials().getUrl() + "1";
    }

    protected abstract String buildPath();

    /**
     * Sends a signed GET and returns the body text. If reading the input stream throws, as on an
     * HTTP error status, the error stream is read instead, so the server's error body still
     * reaches the caller. A bad URL or other I/O failure leaves the payload as the empty string.
     * Extra headers are set after signing, so a header with the same name replaces the signed one.
     */
    protected Bundle executeGet(String fullPath,
                                HashMap<String, String> headers,
                                String pin,
                                String workstationId)
    {
        String result = "";
        Bundle bundle = new Bundle();

        try {
            URL url = new URL(fullPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            try {
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/JSON");
                conn.setRequestProperty("Accept", "application/JSON");
                conn.setRequestProperty("charset", "utf-8");
                signRequest(conn, buildPath(), pin, workstationId);

                if(headers != null) {
                    for(String key : headers.keySet()) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }

                BufferedInputStream in;

                try {
                    in = new BufferedInputStream(conn.getInputStream());
                }
                catch(IOException e) {
                    in = new BufferedInputStream(conn.getErrorStream());
                }

                result = PageMath.readStream(in);
            }
            finally {
                conn.disconnect();
            }
        }
        catch(IOException e) {
            // ignore
        }

        bundle.putString(PAYLOAD_KEY, result);
        return bundle;
    }

    /**
     * Sends a signed POST with postData as a UTF-8 body and returns the response text. When the
     * request or read throws an IOException, the handler reads the error stream into the payload
     * instead. A malformed URL leaves the empty payload.
     */
    protected Bundle executePost(String fullPath,
                               String postData,
                               HashMap<String, String> headers,
                               String pin,
                               String workstationId)
    {
        HttpURLConnection conn = null;
        String result = "";
        Bundle bundle = new Bundle();

        try {
            URL postUrl = new URL(fullPath);
            conn = (HttpURLConnection) postUrl.openConnection();

            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml");
                conn.setRequestProperty("charset", "utf-8");

                signRequest(conn, buildPath(), pin, workstationId);

                if(headers != null) {
                    for(String key : headers.keySet()) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }

                // Content-Length uses the UTF-8 byte count, not the character count; e.g. "é" is
                // one character but two bytes.
                byte[] postDataBytes = postData.getBytes(Charset.forName("UTF-8"));
                conn.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                writer.write(postDataBytes);

                BufferedInputStream responseStream = new BufferedInputStream(conn.getInputStream());
                result = PageMath.readStream(responseStream);
            }
            finally {
                conn.disconnect();
            }
        }
        catch(MalformedURLException e) {
            // ignore
        }
        catch(IOException e) {
            BufferedInputStream errorStream = new BufferedInputStream(conn.getErrorStream());
            result = PageMath.readStream(errorStream);
        }

        bundle.putString(PAYLOAD_KEY, result);
        return bundle;
    }

    /**
     * Same flow as executePost but with the PUT method. An empty putData sends a body with
     * Content-Length 0.
     */
    protected Bundle executePut(String fullPath,
                                String putData,
                                HashMap<String, String> headers,
                                String pin,
                                String workstationId)
    {
        HttpURLConnection conn = null;
        String result = "";
        Bundle bundle = new Bundle();

        try {
            URL url = new URL(fullPath);
            conn = (HttpURLConnection) url.openConnection();

            try {
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "text/xml");
                conn.setRequestProperty("charset", "utf-8");

                signRequest(conn, buildPath(), pin, workstationId);

                if(headers != null) {
                    for(String key : headers.keySet()) {
                        conn.setRequestProperty(key, headers.get(key));
                    }
                }

                byte[] putDataBytes = putData.getBytes(Charset.forName("UTF-8"));
                conn.setRequestProperty("Content-Length", Integer.toString(putDataBytes.length));
                DataOutputStream writer = new DataOutputStream( conn.getOutputStream() );
                writer.write(putDataBytes);

                BufferedInputStream responseStream = new BufferedInputStream(conn.getInputStream());
                result = PageMath.readStream(responseStream);
            }
            finally {
                conn.disconnect();
            }
        }
        catch(MalformedURLException e) {
            // ignore
        }
        catch (IOException e) {
            BufferedInputStream errorStream = new BufferedInputStream(conn.getErrorStream());
            result = PageMath.readStream(errorStream);
        }

        bundle.putString(PAYLOAD_KEY, result);
        return bundle;
    }

    /**
     * Lets a listener that receives several kinds of request tell which one finished, as
     * PlaceHoldRequest does with its holdings lookup.
     */
    public enum RequestType
    {
        HOLD_REQUEST,
        HOLD_CANCEL_REQUEST,
        HOLD_CANCEL_ALL_REQUEST,
        LOGIN_REQUEST,
        READING_HISTORY_COUNT_REQUEST,
        READING_HISTORY_REQUEST,
        ITEMS_OUT_REQUEST,
        ITEMS_HELD_REQUEST,
        BIB_HOLDINGS_REQUEST,
        ITEM_RENEW_REQUEST,
        ITEM_RENEW_ALL_REQUEST,
        SEARCH_REQUEST,
        ISBNS_RECORDS_REQUEST,
        ACCOUNT_FEES_REQUEST
    }
}
