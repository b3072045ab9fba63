/*
 * Builds and posts one local notification about loans due today and holds ready for pickup, one
 * pass per start intent. onHandleIntent resets the text and checks config, and checkLoginAndFetch
 * logs in if needed. The login, loans and holds callbacks then chain forward according to the
 * provider's checkout and holds flags. The loan and hold callbacks append sentences to the shared
 * notificationText, and the chain ends in showNotification or in a direct completeWakefulIntent on
 * serviceIntent. Because results arrive through callbacks, both fields carry state between calls,
 * and onHandleIntent sets them before anything else runs.
 */
package com.oblania.stacksmobile.services.notifications.local;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import account.AccountSession;

import java.util.ArrayList;

import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import library.holds.HoldItem;
import library.holds.BaseLoan;

import callbacks.LoginCallback;

import app.init.AppInitializer;
import app.init.PrefsStore;

import app.ils.IlsProvider;

/**
 * Runs one pass per start intent: restore config, log in, then fetch loans and holds, appending to
 * notificationText. Each callback path ends in showNotification or completeWakefulIntent.
 */
public class NotificationIntentService extends IntentService implements
        ItemsHeldCallback,
        ItemsOutCallback,
        LoginCallback {

    /**
     * Only ACTION_START triggers work in onHandleIntent; an intent carrying ACTION_DELETE is
     * received but does nothing here.
     */
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";

    /**
     * Holds the message built during one pass and starts as "" for each start intent; while it is
     * still null, showNotification returns without posting.
     */
    private String notificationText;

    /**
     * The intent being handled, passed to completeWakefulIntent so the wake lock held for the
     * receiver that started this service is released.
     */
    private Intent serviceIntent;

    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    private void logEvent(String module, String msg) {
    }

    /**
     * When not logged in, login reports back through onLoginSuccess or onLoginError on this
     * service; otherwise the fetch chain starts directly.
     */
    private void checkLoginAndFetch() {
        if (!AccountSession.isLoggedIn()) {
            logEvent("", "user not logged in");
            AccountSession.login(this);
        } else {
            onLoginSuccess();
        }
    }

    /**
     * Posts only new text: empty text, or text equal to the last posted message, ends the pass
     * silently, so an unchanged reminder is not reposted on every pass.
     */
    private void showNotification() {

        if (null == notificationText) return;
        if (notificationText.length() == 0) {
            WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
            return;
        }

        if (notificationText.equals(PrefsStore.getLastNotification())) {
            WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
            return;
        }

        // Saved before posting, so the next pass compares against this text.
        PrefsStore.setLastNotification(notificationText);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplication());

        mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentText(notificationText)
                .setSmallIcon(R.mipmap.ic_launcher);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(getApplication(), MainActivity.class);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each post. Android 12+ refuses a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplication(),
                        1,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        mBuilder.setContentIntent(resultPendingIntent);

        // Dismissing the notification sends the intent built by LocalNotificationReceiver.
        mBuilder.setDeleteIntent(LocalNotificationReceiver.getDeleteNotificationIntent(getApplication()));

        NotificationManager mNotificationManager =
                (NotificationManager) getApplication().getSystemService((Context.NOTIFICATION_SERVICE));
        // Fixed id 1 makes each post replace the previous notification instead of adding another.
        mNotificationManager.notify(1, mBuilder.build());
        WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
    }

    /**
     * If no settings are in memory, the saved config is loaded; if that fails, the pass ends with
     * nothing posted.
     */
    private void checkAccountAndFetch() {
        if (null == AppInitializer.getAppSettings()) {
            if (!AppInitializer.loadSavedConfig()) {
                WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
                return;
            }
        }
        checkLoginAndFetch();
    }

    @Override
    public void onItemsOut(ArrayList<Object> items, int start, int end, int total) {
        // Only loans due today count; other checked-out items are ignored.
        ArrayList<BaseLoan> dueItems = new ArrayList<BaseLoan>();
        for (BaseLoan l:(ArrayList<BaseLoan>) (ArrayList)items) {
            if (l.isDueToday())
                dueItems.add(l);
        }
        // With nothing due, no text is added, but holds are still checked when the provider
        // supports them.
        if (dueItems.size() == 0) {
            if (IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS")) {
                IlsProvider.fetchItemsHeld(this);
            } else {
                showNotification();
            }
            return;
        }
        // One due item names it, as the title plus IS_DUE; three give "3 " plus ITEMS_ARE_DUE.
        if (dueItems.size() == 1) {
            notificationText = notificationText + dueItems.get(0).getTitle() + " " + getResources().getString(R.string.IS_DUE);
        } else {
            notificationText = notificationText + dueItems.size() + " " + getResources().getString(R.string.ITEMS_ARE_DUE);
        }

        if (IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS")) {
            IlsProvider.fetchItemsHeld(this);
        } else {
            showNotification();
        }

    }

    /**
     * A failed loan fetch does not stop the pass; holds are still checked if supported.
     */
    @Override
    public void onItemsOutError(String message) {
        logEvent("", "items out failed");
        if (IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS")) {
            IlsProvider.fetchItemsHeld(this);
        } else {
            showNotification();
        }
    }

    @Override
    public void onItemsHeld(ArrayList<Object> items, int start, int end, int total) {
        logEvent("", "holds successful");

        ArrayList<HoldItem> readyItems = new ArrayList<HoldItem>();
        // Only holds whose isAvailable is true go into the message.
        for (HoldItem l:(ArrayList<HoldItem>) (ArrayList)items) {
            if (l.isAvailable())
                readyItems.add(l);
        }

        if (readyItems.size() == 0) {
            showNotification();
            return;
        }

        // A newline separates the pickup sentence from loan text only when loan text is already
        // there.
        if (notificationText.length() != 0) {
            notificationText = notificationText + "\n";
        }
        if (readyItems.size() == 1) {
            notificationText = notificationText + readyItems.get(0).getTitle() + " " + getResources().getString(R.string.IS_READY_FOR_PICKUP);
        } else {
            notificationText = notificationText + readyItems.size() + " " + getResources().getString(R.string.ITEMS_ARE_READY_FOR_PICKUP);
        }

        showNotification();
    }

    @Override
    public void onLoginError(String message) {
        logEvent("", "login failed");
        // A login failure ends the pass without a notification.
        WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
    }

    /**
     * IntentService runs this on a worker thread for one queued intent at a time. serviceIntent is
     * stored first so that later callbacks can complete this intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        serviceIntent = intent;
        if (ACTION_START.equals(intent.getAction())) {
            // Clearing the text each pass keeps one pass's sentences from leaking into the next.
            notificationText = "";
            checkAccountAndFetch();
        }
    }

    @Override
    public void onLoginSuccess() {
        logEvent("", "login successful");
        // Loans are fetched first when checkout is supported, since onItemsOut chains on to holds;
        // otherwise holds are fetched alone.
        if (IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_CHECKOUT")) {
            IlsProvider.fetchItemsOut(this);
        } else if (IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS")) {
            IlsProvider.fetchItemsHeld(this);
        } else {
            showNotification();
        }
    }

    /**
     * showNotification may still post loan text gathered before the holds failure.
     */
    @Override
    public void onItemsHeldError(String message) {
        logEvent("", "holds failed");
        showNotification();
        WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
    }

    @Override
    public void onSessionTimeout() {
        // A timed-out session ends the pass without posting.
        WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
    }
}
