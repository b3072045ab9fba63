/*
 * Adds four strings to the fields VolumeHoldInfo parses, read from the same JSON: url, sig (kept
 * as signature), key and accessKey. optString leaves any absent field as an empty string.
 */
package app.account4;

import org.json.JSONObject;

import library.holds.VolumeHoldInfo;

public class DigitalAccessInfo extends VolumeHoldInfo {
    private String accessKey;
    private String key;
    private String url;
    private String signature;

    public DigitalAccessInfo(JSONObject json) {
        super(json);
        url = json.optString("url");
        signature = json.optString("sig");
        key = json.optString("key");
        accessKey = json.optString("accessKey");
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getSignature() {
        return signature;
    }
}
