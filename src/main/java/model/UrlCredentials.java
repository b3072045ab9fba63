/*
 * Extends VolumeHoldInfo with a URL, a key and a secret read from the same JSON object, and turns
 * the key and secret into an HTTP Basic Authorization header value.
 */
package model;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import library.holds.VolumeHoldInfo;

import org.json.JSONObject;

public class UrlCredentials extends VolumeHoldInfo {

    private String key;
    private String secret;
    private String url;

    public UrlCredentials(JSONObject json) {
        super(json);
        url = json.optString("url");
        key = json.optString("key");
        secret = json.optString("secret");
    }

    public String basicAuthHeader() throws UnsupportedEncodingException {
        // optString turns a missing key or secret into an empty string, so with both absent the
        // pair is just ":".
        String userpass = key + ":" + secret;
        // NO_WRAP keeps the Base64 text on one line; a line break inside a header value would
        // split the header.
        return "Basic " + Base64.encodeToString(userpass.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public String getUrl() {
        return url;
    }
}
