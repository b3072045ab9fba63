/*
 * Builds one BibRecord for each element of the entries array in a Bundle's JSON Payload, in array
 * order, and exposes them as a list of Object.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class ItemListResult {

    private ArrayList<Object> items = new ArrayList<>();

    public ItemListResult(Bundle msg) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);

        // getJSONArray throws when entries is absent, so no partial list is built.
        JSONArray entryList = json.getJSONArray("entries");
        for (int i = 0; i < entryList.length(); i++) {
            JSONObject entry_json = entryList.getJSONObject(i);
            BibRecord record = new BibRecord(entry_json);
            items.add(record);
        }

        String code = json.optString("code");
        String name = json.optString("name");
    }

    public ArrayList<Object> getItems() {
        return items;
    }
}
