package com.oblania.stacksmobile.services.notifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.init.PrefsStore;

/**
 * Woken once a day by the alarm; hands the check of items due and holds ready to
 * NotificationIntentService, keeping the device awake until the service completes the intent.
 */
public class LocalNotificationReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_CHECK = "ACTION_CHECK_NOTIFICATIONS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_CHECK.equals(intent.getAction())) {
            // startWakefulService holds a wake lock until the service completes the intent;
            // without it the device may sleep before the check ends.
            startWakefulService(context, NotificationIntentService.createStartIntent(context));
        }
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists only from API 23. Newer Android versions reject a PendingIntent
        // that states neither mutability flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.setAction(ACTION_CHECK);
        // A fixed request code, component and action yield the same PendingIntent on every call.
        // So cancel matches the alarm that was set, and rescheduling replaces it rather than
        // adding a second one.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    /**
     * Sets the daily alarm when the user wants notifications (pref DISPLAY_NOTIFICATIONS), and
     * cancels it otherwise.
     */
    public static void scheduleNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(context);
        if (PrefsStore.isDisplayNotifications()) {
            // The first run is about fifteen minutes from now, then about daily. Elapsed-realtime
            // timing ignores wall-clock changes, wakes the device, and may be batched by the
            // system.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Sent when the user dismisses the notification.
     */
    public static PendingIntent getDeleteNotificationIntent(Context context) {
        // A service PendingIntent is a different kind from the broadcast above, so sharing request
        // code 0 does not collide.
        return PendingIntent.getService(context, 0,
                NotificationIntentService.createDeleteIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }
}
