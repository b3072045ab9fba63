/*
 * Classifies a "Payload" JSON answer from a Bundle as failed or not, and keeps the first listed
 * error message when the server sets errorsExist.
 */
package app.library.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class ErrorResponse {

    private boolean failed = false;
    private String errorMessage;

    public ErrorResponse (Bundle data) throws JSONException {
        JSONObject payload = JsonUtils.parse(data.getString("Payload"));

        // A payload that JsonUtils.parse returns as null leaves failed false and errorMessage
        // null.
        if (payload == null) {
            return;
        }

        if (payload.optBoolean("errorsExist", false)) {
            failed = true;

            JSONArray errorList = payload.getJSONObject("errorList").getJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            errorMessage = error.optString("errorMessage", "");
            return;
        }

        // Reached only without errorsExist; a non-empty "error" string sets failed but leaves
        // errorMessage null.
        if (!payload.optString("error").isEmpty()) {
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
