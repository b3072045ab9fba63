// Stands in for the Piwik tracker SDK's TrackMe (the parameters of one tracking request); the
// tracker SDK is not served.
package tracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of one request. Setting a parameter to null removes it.
 */
public class TrackingRequest {
    private final Map<String, String> values = new LinkedHashMap<>();

    public TrackingRequest() {
    }

    /**
     * Starts from a copy of the base request's parameters.
     */
    public TrackingRequest(TrackingRequest base) {
        values.putAll(base.values);
    }

    public TrackingRequest set(TrackingParameter parameter, String value) {
        return setByName(parameter.toString(), value);
    }

    public TrackingRequest setInteger(TrackingParameter parameter, int value) {
        return set(parameter, Integer.toString(value));
    }

    public TrackingRequest setFloat(TrackingParameter parameter, float value) {
        return set(parameter, Float.toString(value));
    }

    public TrackingRequest setByName(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        return this;
    }

    /**
     * @return the parameters as a URL query, e.g. "idsite=58&rec=1&e_c=Rooms"
     */
    public String toQuery() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
