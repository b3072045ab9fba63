/*
 * Shared base for the AlriTec service calls. Subclasses supply getRequestBody and getRequestType,
 * may override getBaseUrl, and call buildAuthHeader or buildPrincipalAuthHeader, both of which
 * sign through computeSignature and normalizeParams with the provider's WSKey and secret. NCIP
 * calls assemble XML from buildInitiationHeader, buildUserId and wrapNcipMessage and post it to
 * getNcipUrl. executeGet and executePost return a Bundle whose resultKey entry holds the response
 * text with namespace prefixes stripped. Credentials are fetched from
 * WebFormAccountHandler.getProviderCredentials() at each use rather than held here.
 */
package app.alritec;

import android.os.Bundle;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.catalog3.SearchOption;
import app.webaccount.WebFormAccountHandler;
import app.worldcatapi.ResponseListener;
import util.PageMath;

/**
 * Base for AlriTec calls: builds HMAC-signed Authorization headers, NCIP XML envelopes, and runs
 * HTTP requests whose XML responses have namespace prefixes stripped.
 */
public abstract class AlriTecRequest {
    /**
     * Connect timeout for both execute methods, in milliseconds (30 s); no read timeout is set, so
     * only connecting is bounded.
     */
    private static int timeoutMillis = 30000;

    /**
     * Bundle key under which executeGet and executePost store the response text, which is empty
     * when the call failed.
     */
    protected static String resultKey = "Payload";

    protected ResponseListener listener = null;

    /**
     * Set to this by the two-argument constructor and passed back to listeners as the request that
     * finished; the protected constructor leaves it null.
     */
    protected AlriTecRequest owner = null;

    protected SearchOption patron = null;

    /**
     * Leaves listener, owner and patron null, so a request built this way cannot use
     * buildPrincipalAuthHeader or buildUserId, which both read patron.
     */
    protected AlriTecRequest() {

    }

    public AlriTecRequest(ResponseListener listener, SearchOption patron) {
        this.listener = listener;
        this.owner = this;
        this.patron = patron;
    }

    /**
     * Removes every case-insensitive match of ns, optional digits and a colon anywhere in the
     * text, e.g. "<ns2:Item>" and "</NS:Item>" become "<Item>" and "</Item>", so elements can be
     * read by local name.
     */
    private String stripNamespaces(String xml) {
        return xml.replaceAll("(?i)(ns\\d*:)", "");
    }

    /**
     * Builds the base string one token per line: WSKey, timestamp, nonce, an empty line, HTTP
     * method, fixed host, port 443, path /wskey, then the sorted query parameters. With urlPath
     * null the string ends after the path line. The result is signed with HMAC-SHA256 keyed by the
     * provider secret; if the algorithm is unavailable or the key is rejected, the empty initial
     * value is returned.
     */
    private String computeSignature(String method, String urlPath,
                                    String timestamp, String nonce) {
        String signature = "";

        String normalizedRequest = "";

        // Compute base signature string and sign it.
        // Signature base string must follow exactly the format prescribed,
        // with new line chars (\n) at the end of each token.
        normalizedRequest +=
                WebFormAccountHandler.getProviderCredentials().getWSKey() + "\n";
        normalizedRequest += timestamp + "\n";
        normalizedRequest += nonce + "\n\n";
        normalizedRequest += method + "\n";
        normalizedRequest += "www.oclc.org" + "\n";
        normalizedRequest += 443 + "\n";
        normalizedRequest += "/wskey" + "\n";
        if (urlPath != null) {
            normalizedRequest += normalizeParams(urlPath);
        }

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(
                    WebFormAccountHandler.getProviderCredentials().getSecret().getBytes(),
                    "HmacSHA256"));
            // Base64 flag 0 is DEFAULT, which ends the output with a newline; the 32-byte MAC
            // encodes to 44 characters, under the wrap width, so trim only drops that newline.
            // Both getBytes calls use the platform default charset.
            signature =
                    Base64.encodeToString(
                            mac.doFinal(normalizedRequest.getBytes()), 0)
                            .trim();
        } catch (NoSuchAlgorithmException ex) {
        } catch (InvalidKeyException ex) {
        }

        return signature;
    }

    /**
     * Splits on & and sorts with paramComparator, emitting each pair followed by a newline; for
     * the token grant the order becomes authenticatingInstitutionId, contextInstitutionId,
     * grant_type, scope. Pairs are used as given, and an empty string yields one empty line.
     */
    private String normalizeParams(String urlParams) {
        String s = "";
        String params[] = urlParams.split("&");
        List<String> paramsList = new ArrayList<String>(Arrays.asList(params));
        Collections.sort(paramsList, paramComparator);
        for (String param : paramsList) {
            s += param + "\n";
        }
        return s;
    }

    /**
     * Orders case-insensitively and breaks ties case-sensitively, so "A=1" (code 65) sorts before
     * "a=1" (97) instead of the two comparing equal.
     */
    private static Comparator<String> paramComparator = new Comparator<String>() {
        @Override
        public int compare(String param1, String param2) {
            int comparison =
                    String.CASE_INSENSITIVE_ORDER.compare(param1, param2);
            if (comparison == 0)
                comparison = param1.compareTo(param2);
            return comparison;
        }
    };

    /**
     * Each call takes a fresh timestamp and random UUID nonce, so two headers for the same request
     * differ; the timestamp and nonce written into the header are exactly the values that were
     * signed.
     */
    protected String buildAuthHeader(String httpMethod, String urlPath) {
        String header = "";
        String timestamp = getTimestamp();
        String nonce = UUID.randomUUID().toString();
        String signature =
                computeSignature(httpMethod, urlPath, timestamp, nonce);

        header =
                "http://www.alritec.org/wskey/v2/hmac/v1 clientId=\""
                        + WebFormAccountHandler.getProviderCredentials().getWSKey() + "\"";
        header += ",timestamp=\"" + timestamp + "\"";
        header += ",nonce=\"" + nonce + "\"";
        header += ",signature=\"" + signature + "\"";

        return header;
    }

    public String getTimestamp() {
        // seconds since the epoch
        long millisSinceEpoch = System.currentTimeMillis();
        // Whole seconds, truncated: 12345678 ms gives "12345".
        Long time = millisSinceEpoch / 1000L;
        return time.toString();
    }

    /**
     * The root declares the ncip prefix that the ncip:Scheme attributes in buildInitiationHeader
     * and in subclass messages rely on; inner is inserted with no escaping.
     */
    protected String wrapNcipMessage(String inner) {
        String outer =
                "<NCIPMessage xmlns=\"http://www.niso.org/2008/ncip\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ncip=\"http://www.niso.org/2008/ncip\" xmlns:ns2=\"http://oclc.org/WCL/ncip/2011/extensions\" xsi:schemaLocation=\"http://www.niso.org/2008/ncip http://www.niso.org/schemas/ncip/v2_01/ncip_v2_01.xsd\" ncip:version=\"http://www.niso.org/schemas/ncip/v2_01/ncip_v2_01.xsd\">";

        outer += inner;

        outer += "</NCIPMessage>";
        return outer;
    }

    protected abstract String getRequestBody();

    public abstract AlriTecRequestType getRequestType();

    /**
     * Concatenates with no separator, so a base URL used with a query body ends with "?"; with the
     * default empty base the body itself is the URL, as in CancelHoldRequest, whose body is
     * getNcipUrl().
     */
    protected String getFullUrl() {
        return getBaseUrl() + getRequestBody();
    }

    /**
     * Same as buildAuthHeader plus principalID and principalIDNS from patron's key and value,
     * which are not part of the signed string; patron must be non-null.
     */
    protected String buildPrincipalAuthHeader(String httpMethod, String urlPath) {
        String header = "";
        String timestamp = getTimestamp();
        String nonce = UUID.randomUUID().toString();
        String signature =
                computeSignature(httpMethod, urlPath, timestamp, nonce);

        header =
                "http://www.alritec.org/wskey/v2/hmac/v1 clientId=\""
                        + WebFormAccountHandler.getProviderCredentials().getWSKey() + "\"";
        header += ",timestamp=\"" + timestamp + "\"";
        header += ",nonce=\"" + nonce + "\"";
        header += ",signature=\"" + signature + "\"";

        header += ",principalID=\"" + patron.getKey() + "\"";
        header += ",principalIDNS=\"" + patron.getValue() + "\"";

        return header;
    }

    protected String getBaseUrl() {
        return "";
    }

    /**
     * The agency's circulation (NCIP) endpoint. The system property "stacks.alritec.ncip.host"
     * (scheme, host and port) replaces the agency's own host, e.g. to reach a stand-in.
     */
    protected String getNcipUrl() {
        String host = System.getProperty("stacks.alritec.ncip.host", "https://"
                + WebFormAccountHandler.getProviderCredentials().getRegistryId()
                + ".share.alritec.org");
        return host + "/ncip/circ-patron";
    }

    /**
     * The user element of a circulation message; the patron's principal id is the user id.
     */
    protected String buildUserId() {
        // The registry id is the agency and patron's key the identifier value, both inserted
        // unescaped.
        String userId = "<UserId>";
        userId += "<AgencyId>" + WebFormAccountHandler.getProviderCredentials().getRegistryId() + "</AgencyId>";
        userId += "<UserIdentifierValue>" + patron.getKey() + "</UserIdentifierValue>";
        userId += "</UserId>";
        return userId;
    }

    public enum AlriTecRequestType {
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
        ITEM_RENEW_ALL,
        ACCESS_TOKEN_REQUEST,
        HOLD_REQUEST,
    }

    /**
     * From and To agency both carry the provider's registry id.
     */
    protected String buildInitiationHeader() {
        String header = "<InitiationHeader>";

        header += "<FromAgencyId>";
        header +=
                "<AgencyId ncip:Scheme=\"http://oclc.org/ncip/schemes/agencyid.scm\">";
        header += WebFormAccountHandler.getProviderCredentials().getRegistryId();
        header += "</AgencyId>";
        header += "</FromAgencyId>";

        header += "<ToAgencyId>";
        header +=
                "<AgencyId ncip:Scheme=\"http://oclc.org/ncip/schemes/agencyid.scm\">";
        header += WebFormAccountHandler.getProviderCredentials().getRegistryId();
        header += "</AgencyId>";
        header += "</ToAgencyId>";

        header +=
                "<ApplicationProfileType ncip:Scheme=\"http://oclc.org/ncip/schemes/application-profile/wcl.scm\">Version 2011</ApplicationProfileType>";

        header += "</InitiationHeader>";

        return header;
    }

    /**
     * A failure opening the input stream, as on an HTTP error status, falls back to the error
     * stream so the server's error body is still returned; any other IOException leaves the text
     * empty. Either way the text is namespace-stripped and stored, so the Bundle always has the
     * resultKey entry.
     */
    protected Bundle executeGet(String urlString, Map<String, String> headers) {
        Bundle result = new Bundle();

        String responseString = "";
        InputStream in;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection =
                    (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type",
                        "application/xml");
                urlConnection.setRequestProperty("Accept", "application/xml");
                urlConnection.setConnectTimeout(timeoutMillis);
                // Caller headers are applied after the defaults, so one with the same name, e.g.
                // Content-Type, replaces the default.
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }
                // on failure, read the body from the error stream instead
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException e) {
                    in =
                            new BufferedInputStream(urlConnection
                                    .getErrorStream());
                }
                responseString = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }

        } catch (IOException e) {

        }

        responseString = stripNamespaces(responseString);
        result.putString(resultKey, responseString);
        return result;
    }

    /**
     * Like executeGet but without the error-stream fallback: if getInputStream throws, the outer
     * catch takes the IOException and the stored text is empty.
     */
    protected Bundle executePost(String urlString, String body,
                                 Map<String, String> headers) {
        Bundle result = new Bundle();

        String responseString = "";
        InputStream in;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection =
                    (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/xml");
                urlConnection.setRequestProperty("Accept", "application/xml");
                urlConnection.setConnectTimeout(timeoutMillis);
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }
                // The body is encoded as UTF-8 and its byte count, not its character count, goes
                // into Content-Length; a null body sends no output.
                if (body != null) {
                    byte[] bytesArray =
                            body.getBytes(Charset.forName("UTF-8"));
                    urlConnection.setRequestProperty("Content-Length",
                            Integer.toString(bytesArray.length));
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr =
                            new DataOutputStream(
                                    urlConnection.getOutputStream());
                    wr.write(bytesArray);
                }
                in = new BufferedInputStream(urlConnection.getInputStream());
                responseString = PageMath.readStream(in);
            } finally {
                urlConnection.disconnect();
            }

        } catch (IOException e) {

        }

        responseString = stripNamespaces(responseString);
        result.putString(resultKey, responseString);

        return result;
    }

}
