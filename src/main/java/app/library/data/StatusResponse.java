/*
 * Turns a "Payload" answer from a Bundle into a single failed flag; a null payload counts as
 * success.
 */
package app.library.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class StatusResponse {

    private boolean failed = false;

    public StatusResponse (Bundle data) throws JSONException {
        JSONObject payload = JsonUtils.parse(data.getString("Payload"));

        if (payload == null) {
            return;
        }

        if (payload.optBoolean("errorsExist", false)) {
            failed = true;

            // The first error entry is still read, so an errorsExist answer without a non-empty
            // errorList.error throws JSONException even though failed is already set.
            JSONArray errorList = payload.getJSONObject("errorList").getJSONArray("error");
            JSONObject error = errorList.getJSONObject(0);
            String errorMessage = error.optString("errorMessage", "");
            return;
        }

        // Reached only without errorsExist; a non-empty "error" string alone marks failure.
        if (!payload.optString("error").isEmpty()) {
            failed = true;
        }
    }

    public boolean getFailed() {
        return failed;
    }

}
