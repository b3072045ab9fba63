/*
 * Reads the dueDate field from a Bundle's JSON Payload and keeps it in the form produced by
 * Parsing.formatDate.
 */
package model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import parsing.Parsing;

public class DueDateResult {

    private String dueDate;

    public DueDateResult(Bundle msg) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);
        // getString throws JSONException when dueDate is absent, so no object is built without
        // that field.
        dueDate = Parsing.formatDate(json.getString("dueDate"));

        String code = json.optString("code");
        String name = json.optString("name");
    }

    public String getDueDate() {
        return dueDate;
    }
}
