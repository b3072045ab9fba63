/*
 * Reads an error code and a message from the JSON in a bundle's "Payload" string. When no object
 * is produced, both fields keep their initial empty strings, so getMessage returns "" and not
 * null.
 */
package app.catalog;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class CancelResponse {
    private String errorCode = "";
    private String message = "";

    public CancelResponse(Bundle bundle) {
        JSONObject response = JsonUtils.toJsonObject(bundle.getString("Payload"));
        if (response == null) {
            return;
        }

        errorCode = response.optString("errorCode");
        message = response.optString("message");
    }

    public String getMessage() {
        return message;
    }
}
