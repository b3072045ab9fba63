/*
 * Parses a hold-placement reply from the bundle's "Payload" JSON and keeps the message and the
 * formatted date the hold was placed.
 */
package app.catalog;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;
import dates.DateFormatUtils;

public class HoldResponse {
    private String message;
    private String errorCode;
    private String placedDate;

    public HoldResponse(Bundle bundle) {
        JSONObject response = JsonUtils.toJsonObject(bundle.getString("Payload"));
        errorCode = response.optString("errorCode");
        message = response.optString("message");
        // An error is assumed only when both message and errorCode are non-empty; placedDate then
        // stays null.
        if (message == null || message.isEmpty() || errorCode == null || errorCode.isEmpty()) {
            response.optString("holdListPosition");
            placedDate = DateFormatUtils.formatDate(response.optString("holdPlacedDate"));
        }
    }

    public String getMessage() {
        return message;
    }

    public String getPlacedDate() {
        return placedDate;
    }
}
