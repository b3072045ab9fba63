package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant JSON helpers: text that is missing or does not parse gives null instead of an
 * exception, so callers test the result rather than catching.
 */
public class JsonUtils {

    /**
     * Parses a JSON object; null for null, empty or malformed text, or for text holding an array.
     */
    public static JSONObject parse(String json) {
        // Empty text gives null without attempting a parse.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same as parse.
     */
    public static JSONObject parseObject(String json) {
        return parse(json);
    }

    /**
     * Same as parse.
     */
    public static JSONObject parseJson(String json) {
        return parse(json);
    }

    /**
     * Same as parse.
     */
    public static JSONObject toJsonObject(String json) {
        return parse(json);
    }

    /**
     * Parses a JSON array; null for null, empty or malformed text, or for text holding an object.
     */
    public static JSONArray parseArray(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Text holding an object or other non-array fails here and gives null.
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The object at index, or null when the index is out of range or the entry is not an object.
     */
    public static JSONObject getObject(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        // optJSONObject gives null both for an index out of range and for an entry that is not an
        // object.
        return array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        // Same as getObject.
        return getObject(array, index);
    }
}
