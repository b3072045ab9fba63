/*
 * Keeps custom variables in a concurrent map of JSONArray values, and toString turns them into one
 * JSON object string, or null when the map is empty.
 */
package analytics.piwik;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomVariables {
    private final Map<String, JSONArray> variables = new ConcurrentHashMap<>();

    public int count() { return variables.size(); }

    @Override
    public String toString() {
        JSONObject customVariables = new JSONObject(variables);

        return (customVariables.length() <= 0) ? null : customVariables.toString();
    }
}
