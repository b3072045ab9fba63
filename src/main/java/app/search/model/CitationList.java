/*
 * Parses the "Citations" array from a response bundle's JSON Payload into Citation objects. They
 * are kept in array order in a list that the getter returns directly.
 */
package app.search.model;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class CitationList {
    ArrayList<Object> citations = new ArrayList<>();

    public CitationList(Bundle results) throws JSONException {
        JSONObject content = JsonUtils.parse(results.getString("Payload"));
        // getJSONArray throws JSONException when the key is missing or is not an array. The
        // constructor passes that exception to its caller instead of producing an empty list.
        JSONArray items = content.getJSONArray("Citations");
        if(items != null) {
            for(int i = 0; i < items.length(); i++) {
                Citation f = new Citation(items.optJSONObject(i));
                citations.add(f);
            }
        }
    }

    public ArrayList<Object> getCitations() {
        return citations;
    }

}
