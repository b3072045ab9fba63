/*
 * Holds a session token read from a response payload along with the time the object was created,
 * and reports when the token expires and whether it can still be used.
 */
package app.search.model;

import android.os.Bundle;

import java.util.Calendar;

import org.json.JSONObject;

import util.JsonUtils;

public class FilterListener {

    private String sessionToken;
    private Calendar createdAt;
    private String timeoutSeconds;
    public FilterListener(Bundle bundle) {
        JSONObject jsonObject = JsonUtils.parse(bundle.getString("Payload"));
        sessionToken = jsonObject.optString("SessionToken");
        createdAt = Calendar.getInstance();
        // The timeout is fixed at 480 seconds, regardless of the payload.
        timeoutSeconds = "480";
    }

    public String getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public Calendar getExpiresAt() {
        Calendar expiresAt = null;
        Calendar createdAt = getCreatedAt();
        if(createdAt == null)
            return Calendar.getInstance();
        expiresAt = (Calendar)createdAt.clone();
        Integer duration = Integer.valueOf(getTimeoutSeconds());
        if(duration != null)
            expiresAt.add(Calendar.SECOND, duration);
        return expiresAt;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isSessionValid() {
        if(sessionToken != null && !sessionToken.isEmpty()) {
            Calendar now = Calendar.getInstance();
            long diff = Long.valueOf(getExpiresAt().getTimeInMillis()-now.getTimeInMillis());
            long fiveMinutesInMilliseconds = 5*60*1000;
            // Anything within five minutes of expiry counts as expired, so a token is usable for
            // about 180 seconds. With creation at 0 and expiry at 480 s, the remaining time falls
            // to the 300000 ms margin at 180 s. The token is then set to null, so every later call
            // also returns false.
            if(diff <= fiveMinutesInMilliseconds) {
                sessionToken = null;
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
