/*
 * Wraps one private SharedPreferences file in static getters and setters for the cached
 * initialisation payload and its save time, the login credentials and auth URL, login failure
 * tracking, notification and pickup settings, and free-form string values. init must run with the
 * Application before any other method, because every other method reads the static prefs field.
 * The payload, auth URL, user id and password go through CryptoUtils on the way in and out, while
 * the other values are stored as given.
 */
package app.init;

import android.app.Application;
import android.content.SharedPreferences;

import util.CryptoUtils;

import java.sql.Timestamp;
import java.util.Date;

/**
 * externalizes reading and writing to shared preferences
 */

public class PrefsStore
{
    /**
     * Stays null until init runs, so any earlier call throws NullPointerException.
     */
    private static SharedPreferences prefs = null;

    static
    {
        new PrefsStore();
    }

    public static void init(Application application)
    {
        prefs = application.getSharedPreferences("STACKPrefsFile", Application.MODE_PRIVATE);
    }

    public static void savePayload(String payload)
    {
        SharedPreferences.Editor editor = prefs.edit();

        String cipherPayload = CryptoUtils.encrypt(payload);

        // save the time we obtain the payload
        Date now = new Date();
        // The time stamp is written on every call, even when encryption fails and the payload is
        // left out, so the stored time can be newer than the stored payload.
        editor.putLong("INIT_PAYLOAD_TIME_STAMP", now.getTime());

        // save the payload only if it could be encrypted
        if (cipherPayload != null)
        {
            // When encrypt returns null this key is not touched, so any earlier cached payload
            // stays in place.
            editor.putString("INIT_PAYLOAD", cipherPayload);
        }

        editor.commit();
    }

    public static void clearAuth()
    {
        // Only the auth URL and password are removed; the saved user id is kept.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("authUrl");
        editor.remove("password");
        editor.commit();
    }

    public static String getPayload()
    {
        // Decrypts what savePayload stored; loadSavedConfig in AppInitializer treats a null or
        // empty result as having no saved payload.
        return CryptoUtils.decrypt(prefs.getString("INIT_PAYLOAD", null));
    }

    public static String getLastNotification()
    {
        return prefs.getString("LAST_NOTIFICATION_STRING_KEY", null);
    }

    public static void setLastNotification(String notificationString)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LAST_NOTIFICATION_STRING_KEY", notificationString);
        editor.apply();
    }

    public static Timestamp getLoginFailureTime()
    {
        String timeStampStr = prefs.getString("LOGIN_FAILURE_TIMESTAMP", null);

        if (timeStampStr != null)
        {
            // Long.parseLong throws NumberFormatException if the stored text is not a whole
            // number.
            return new Timestamp(Long.parseLong(timeStampStr));
        }
        else
        {
            // With nothing stored this is the epoch, time 0, which is earlier than any real
            // failure time.
            return new Timestamp(0);
        }
    }

    public static void setLoginFailureCount(int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LOGIN_FAILURE_COUNT", value);
        editor.apply();
    }

    public static int getLoginFailureCount()
    {
        return prefs.getInt("LOGIN_FAILURE_COUNT", 0);
    }

    /**
     * Stored as a string of epoch milliseconds, the form getLoginFailureTime reads.
     */
    public static void setLoginFailureTime(Timestamp value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LOGIN_FAILURE_TIMESTAMP", Long.toString(value.getTime()));
        editor.apply();
    }

    public static boolean isDisplayNotifications()
    {
        // Notifications count as on until they are switched off.
        return prefs.getBoolean("DISPLAY_NOTIFICATIONS", true);
    }

    public static String getPickupBranchId()
    {
        return prefs.getString("PICKUP_BRANCH_ID", null);
    }

    public static String getSearchProvider()
    {
        return prefs.getString("search_provider_selected", null);
    }

    public static boolean isOverrideQrCode()
    {
        return prefs.getBoolean("overrideQRCode", false);
    }

    public static void putValue(String key, String value)
    {
        // The key shares the namespace with the fixed keys used here, so a key such as
        // INIT_PAYLOAD would replace the cached payload with a value that getPayload then passes
        // to decrypt.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads back a value written by putValue; null when none was stored.
     */
    public static String getValue(String key)
    {
        return prefs.getString(key, null);
    }

    public static String getAuthUrl()
    {
        return CryptoUtils.decrypt(prefs.getString("authUrl", null));
    }

    public static String getUserId()
    {
        return CryptoUtils.decrypt(prefs.getString("userId", null));
    }

    public static String getPassword()
    {
        return CryptoUtils.decrypt(prefs.getString("password", null));
    }

    public static void setAuthUrl(String authUrl)
    {
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedAuthUrl = CryptoUtils.encrypt(authUrl);
        if (encryptedAuthUrl != null)
        {
            editor.putString("authUrl", encryptedAuthUrl);
        }
        editor.commit();
    }

    public static void saveCredentials(String userId, String password)
    {
        SharedPreferences.Editor editor = prefs.edit();

        String encryptedUserId = CryptoUtils.encrypt(userId);
        String encryptedPass = CryptoUtils.encrypt(password);

        // Each value is written only if its own encryption succeeded, so a failure on one leaves
        // the earlier stored value for that key while the other is still updated.
        if (encryptedUserId != null)
        {
            editor.putString("userId", encryptedUserId);
        }

        if (encryptedPass != null)
        {
            editor.putString("password", encryptedPass);
        }

        editor.commit();
    }

    public static void setDisplayNotifications(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DISPLAY_NOTIFICATIONS", value);
        editor.commit();
    }

    public static void setPickupBranchId(String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PICKUP_BRANCH_ID", value);
        editor.commit();
    }

    public static void setSearchProvider(String providerName)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("search_provider_selected", providerName);
        editor.commit();
    }

    public static void setOverrideQrCode(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("overrideQRCode", value);
        editor.apply();
    }
}
