/*
 * Holds an authentication token read from a response bundle's JSON "Payload", together with the
 * moment the object was built. getExpiryTime adds the AuthTimeout seconds to that moment, and
 * isTokenValid compares the result with the current clock.
 */
package app.search.model;

import android.os.Bundle;

import java.util.Calendar;

import org.json.JSONObject;

import util.JsonUtils;

public class AuthSession {
    private Calendar created;

    private String token;
    private String timeout;

    public AuthSession(Bundle result) {
        JSONObject auth = JsonUtils.parse(result.getString("Payload"));
        token = auth.optString("AuthToken");
        timeout = auth.optString("AuthTimeout");
        created = Calendar.getInstance();
    }

    public String getAuthTimeout() {
        return timeout;
    }

    public String getAuthToken() {
        return token;
    }

    public Calendar getCreated() {
        return created;
    }

    public Calendar getExpiryTime() {
        if (getCreated() == null) {
            return Calendar.getInstance();
        }
        // The creation time is cloned so that adding the timeout does not move created itself. For
        // example, created at 10:00:00 with AuthTimeout "1800" gives 10:30:00.
        Calendar expiryTime = (Calendar) created.clone();
        Integer timeout = Integer.valueOf(getAuthTimeout());
        if(timeout != null) {
            expiryTime.add(Calendar.SECOND, timeout.intValue());
        }
        return expiryTime;
    }

    // the token is dropped once five minutes or less remain before it expires
    public boolean isTokenValid() {
        if(token != null && !token.isEmpty()) {
            Calendar now = Calendar.getInstance();
            long diff = getExpiryTime().getTimeInMillis() - now.getTimeInMillis();
            double minutes = diff / 60000.0;
            // With a 30-minute timeout the token counts as valid until 10:25:00. From then on diff
            // is at most 300000 ms, so minutes is at most 5.0.
            if(minutes <= 5.0D) {
                // Clearing the token makes later calls on this object return false at once,
                // without consulting the clock again.
                token = null;
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
