/*
 * Reads a due-date answer from the "Payload" JSON string in a Bundle. It records either a failure,
 * with a server message when one is listed, or a due date formatted by DateFormatUtils; dueDate
 * stays null on every failure path.
 */
package app.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import dates.DateFormatUtils;
import util.JsonUtils;

public class DueDateResponse {
    private boolean failed;
    private String errorMessage;
    private String dueDate;
    private ArrayList<Object> loans = new ArrayList<>();

    public DueDateResponse(Bundle data) throws JSONException {
        failed = false;
        errorMessage = "";
        dueDate = null;
        JSONObject payload = JsonUtils.parse(data.getString("Payload"));
        if (payload == null) {
            failed = true;
            return;
        }
        // errorsExist is tested before the plain "error" string, so the message always comes from
        // the first entry of errorList.error. An empty error array makes getJSONObject(0) throw
        // JSONException out of the constructor.
        if (payload.optBoolean("errorsExist")) {
            failed = true;
            errorMessage = payload.optJSONObject("errorList")
                    .optJSONArray("error")
                    .getJSONObject(0)
                    .getString("errorMessage");
            return;
        }
        else if (!payload.optString("error").isEmpty()) {
            failed = true;
            return;
        }
        // A null payload has already been reported as a failure above.
        dueDate = DateFormatUtils.formatDate(payload.optString("due_date"));
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public boolean getFailed() {
        return failed;
    }
    public String getDueDate() {
        return dueDate;
    }
}
