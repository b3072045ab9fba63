/*
 * Reads only the error state of a "Payload" answer from a Bundle: a failed flag and, when
 * errorsExist is set, the first listed message.
 */
package app.library.data;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class ServiceErrorResponse {

    private boolean failed = false;
    /**
     * Starts as "", so a failure signalled only by an "error" string still yields an empty,
     * non-null message.
     */
    private String errorMessage = "";

    public ServiceErrorResponse(Bundle data) throws JSONException {
        JSONObject payload = JsonUtils.parse(data.getString("Payload"));
        if (payload.optBoolean("errorsExist")) {
            failed = true;
            // Needs errorList.error with at least one entry, or the chained reads throw.
            errorMessage = payload.optJSONObject("errorList")
                    .optJSONArray("error")
                    .getJSONObject(0)
                    .getString("errorMessage");
        }
        else if (!payload.optString("error").isEmpty()) {
            failed = true;
        }
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public boolean getFailed() {
        return failed;
    }
}
