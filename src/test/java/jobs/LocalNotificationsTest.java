package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblania.stacksmobile.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import account.AccountSession;
import app.init.PrefsStore;
import host.AppDriver;
import stubs.SirsiStub;

/**
 * The notifications switch on the account details tab sets a daily alarm; when it fires, the service logs
 * in silently with the saved login and posts one notification naming the items due today and the holds ready.
 * AppDriver.fireAlarm fires it as the system does when the app's process has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private AppDriver app;

    /**
     * Fresh stub data, so Ben's loans and holds are the same in every test.
     */
    @Before
    public void resetStandIn() {
        SirsiStub.reset();
    }

    @After
    public void logOut() {
        AccountSession.signOut();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void postsOneNotificationForItemsDueAndHoldsReady() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, SirsiSteps.BEN, "2222");
        assertTrue(app.screenText().contains("Due date and pickup notifications"));
        // Logging in with notifications on sets one alarm that repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().interval);

        // Fired as after the process has ended, so the service logs in with the saved login.
        app.fireAlarm();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Both the item due and the hold ready share one notification.
        assertEquals(1, posted.size());
        // Due today, not tomorrow (The Lost River): the code's rule is isDueToday.
        assertEquals("The Hollow River is due\nThe Hollow Garden is ready for pickup",
                String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification opens MainActivity; dismissing it sends ACTION_DELETE.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("ACTION_DELETE", shadowOf(posted.get(0).deleteIntent).getSavedIntent().getAction());
        // Android 12+ refuses a PendingIntent without a mutability flag (Robolectric doesn't check it).
        assertTrue((shadowOf(posted.get(0).contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // The next day nothing has changed: the service checks again but posts nothing new.
        notifications().cancelAll();
        // The log size before the second alarm, so only that alarm's calls are inspected below.
        int calls = AppDriver.server().log.size();
        app.fireAlarm();
        assertTrue(String.join(" ", AppDriver.server().log.subList(calls, AppDriver.server().log.size()))
                .contains("includePatronHoldInfo"));
        // The holds were fetched again, but nothing changed, so nothing is posted.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void postsWhileTheAppStillHoldsTheLogin() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, SirsiSteps.BEN, "2222");
        int calls = AppDriver.server().log.size();
        // The app's process still holds the login, so the service reuses it and sends no /login
        // call.
        app.fireAlarm(false);
        assertFalse(String.join(" ", AppDriver.server().log.subList(calls, AppDriver.server().log.size()))
                .contains("/login"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void theSwitchSetsAndCancelsTheAlarm() {
        app = AppDriver.start("sirsi");
        SirsiSteps.logIn(app, SirsiSteps.BEN, "2222");
        // The switch sets the preference and the alarm together: one alarm when on, none when off.
        assertEquals(1, alarms().getScheduledAlarms().size());

        app.tap("#account_notifications_switch");
        assertFalse(PrefsStore.isDisplayNotifications());
        assertEquals(0, alarms().getScheduledAlarms().size());

        app.tap("#account_notifications_switch");
        assertTrue(PrefsStore.isDisplayNotifications());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
