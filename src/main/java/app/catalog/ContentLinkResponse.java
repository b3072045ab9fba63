/*
 * Pulls a content link from the bundle's "Payload" JSON, at links.contentlink.href, unless the
 * reply carries an error.
 */
package app.catalog;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class ContentLinkResponse {
    private String errorCode;
    private String message;
    private String contentLink;

    public ContentLinkResponse(Bundle bundle) {
        JSONObject response = JsonUtils.toJsonObject(bundle.getString("Payload"));
        errorCode = response.optString("errorCode");
        message = response.optString("message");
        // An error is assumed only when both message and errorCode are non-empty. When there is no
        // link object, or the reply is an error, getContentLink returns null.
        if (message == null || message.isEmpty() || errorCode == null || errorCode.isEmpty()) {
            JSONObject links = response.optJSONObject("links");
            if (links != null) {
                JSONObject content = links.optJSONObject("contentlink");
                if (content != null) {
                    contentLink = content.optString("href");
                }
            }
        }
    }

    public String getContentLink() {
        return contentLink;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
