/*
 * Turns the entries array of a Bundle's JSON Payload into Holding objects and groups them into
 * ItemGroup objects by current location name. A TreeMap keyed by location name keeps the groups
 * sorted by that name, and those sorted groups become the entry list.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class EntryListResult {

    private List<Object> entries = new ArrayList<>();

    public EntryListResult(Bundle msg) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);

        // getJSONArray throws when entries is absent, so the result fails as a whole.
        JSONArray entryList = json.getJSONArray("entries");
        TreeMap<String, ItemGroup> groups = new TreeMap<>();
        for (int i = 0; i < entryList.length(); i++) {
            JSONObject entry_json = entryList.getJSONObject(i);
            Holding holding = new Holding(entry_json);
            String name = holding.getCurrentLocation();
            String code = holding.getLocationCode();
            // Holdings without a location name share the empty key, so they fall into one group,
            // which sorts before all named ones.
            String key = name != null ? name : "";
            ItemGroup group;
            if (groups.containsKey(key)) {
                group = groups.get(key);
            } else {
                // A group takes the name and code of the first holding seen for its key. Later
                // holdings with the same name but another code join that group unchanged.
                group = new ItemGroup(name, code);
                groups.put(key, group);
            }
            group.addItem(holding);
        }

        // Replaces the initial empty list. For example, holdings at B, A and B give two groups,
        // ordered A then B.
        entries = new ArrayList<>(groups.values());

        String code = json.optString("code");
        String name = json.optString("name");
    }

    public List<Object> getEntries() {
        return entries;
    }
}
