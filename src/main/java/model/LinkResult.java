/*
 * Extracts an id, via Parsing.extractId, from the link of the first entry in a Bundle's JSON
 * Payload; later entries are not read.
 */
package model;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import parsing.Parsing;

public class LinkResult {

    private String link;

    public LinkResult(Bundle msg) {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);
        if (json == null) {
            return;
        }

        // Any JSONException leaves link null. This covers a missing entries array, an empty array
        // (get(0) throws) and a first entry without link.
        try {
            JSONArray entryList = json.getJSONArray("entries");
            JSONObject entry_json = (JSONObject) entryList.get(0);
            link = Parsing.extractId(entry_json.getString("link"));
        } catch (JSONException e) {

        }
        String code = json.optString("code");
        String name = json.optString("name");
    }

    public String getLink() {
        return link;
    }
}
