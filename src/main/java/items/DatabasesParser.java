package items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ArrayParser;
import app.content.DatabaseItem;

/**
 * Turns the "results" array of a databases response into DatabaseItems; entries that are not JSON
 * objects are skipped.
 */
public class DatabasesParser implements ArrayParser {

    @Override
    public ArrayList<Object> parse(JSONArray array) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for a string, number or JSON null entry, so those are
            // dropped instead of throwing.
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                items.add(new DatabaseItem(entry));
            }
        }
        // An empty array gives an empty list, never null.
        return items;
    }
}
