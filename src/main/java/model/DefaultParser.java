package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ArrayParser;
import app.content.FallbackItem;

/**
 * Parser of the internal (site-wide) search: every entry of "results" becomes a FallbackItem,
 * whatever its type.
 */
public class DefaultParser implements ArrayParser {

    @Override
    public ArrayList<Object> parse(JSONArray array) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries are not checked here: one that is not an object reaches FallbackItem as
            // null.
            items.add(new FallbackItem(array.optJSONObject(i)));
        }
        return items;
    }
}
