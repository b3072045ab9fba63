package signing;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the body of a content API request. The body is the JSON of the given params plus a
 * "timestamp" (seconds since 1970) and a "signature": the lower-case hex HMAC-SHA256, keyed with
 * the secret key, of the access key followed by the timestamp. The service recomputes it from the
 * body's "accesskey" and "timestamp".
 */
public class RequestSigner {

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * Returns the signed body as JSON text; nested maps and lists in params become JSON objects
     * and arrays.
     */
    public String sign(Map<String, Object> params) {
        // Keys named timestamp or signature in params are overwritten below.
        JSONObject body = new JSONObject(params);
        // Whole seconds, stored as text: at 1700000000123 ms the body holds
        // "timestamp":"1700000000".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            body.put("timestamp", timestamp);
            // An access key "abc" at that time signs "abc1700000000". A missing accesskey signs
            // "null" followed by the timestamp.
            body.put("signature", hmac(params.get("accesskey") + timestamp));
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number, neither of which is used here
        }
        return body.toString();
    }

    private String hmac(String message) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the signature is always 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // HmacSHA256 is available on every Android and Java runtime
            throw new IllegalStateException(e);
        }
    }
}
