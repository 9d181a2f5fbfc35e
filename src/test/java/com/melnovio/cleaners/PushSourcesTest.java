/*
 * Drives the app's push logic through the broadcasts Android would deliver. Each outcome is
 * checked in the alarm and notification managers and in the queue of started activities. setUp
 * grants overlay permission and sends USER_PRESENT, so every test starts with the screen on;
 * nextScreen drains the main looper before taking the next started activity. A push shows either
 * as a float screen started directly, or as a notification whose content intent opens the clean
 * screen with the message type and package as extras.
 */
package com.melnovio.cleaners;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.notifications.FloatNotificationAppActivity;
import com.melnovio.cleaners.activity.notifications.FloatNotificationCommon;
import com.melnovio.cleaners.activity.push.CleanPushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.permission.OverlayPermission;

/**
 * The pushes' sources, as Android sends them: the hourly alarm, an app installed or fully removed,
 * screen off and user present; and the screen or notification each one leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Overlay permission on by default; screenOffAndOverlay turns it off to reach the
        // notification path.
        ShadowSettings.setCanDrawOverlays(true);
        // The screen state lives in a static flow; an earlier test may have left it off.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idles so the USER_PRESENT receiver has run before the test starts.
        shadowOf(getMainLooper()).idle();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent nextScreen() {
        shadowOf(getMainLooper()).idle();
        // Returns null when nothing was started, which the tests use to prove that a push became a
        // notification or was skipped.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, AlarmMessage message, String pkg) {
        // Checks the screen class, the "type" extra holding the message name, and the
        // "packageName" extra, which is null for pushes about no app.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(message.name(), intent.getStringExtra("type"));
        assertEquals(pkg, intent.getStringExtra("packageName"));
    }

    /** The hourly alarm shows the periodic pushes in turn, skips a switched-off one, sets the next alarm. */
    @Test
    public void hourlyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SplashActivity.startAlarmBroadcastReceiver(app, AlarmManager.INTERVAL_HOUR); // as SplashActivity.start does
        // With push_speed_low off, SPEED_LOW never appears: the rotation runs CPU, FREE_SPACE,
        // SCAN_VIRUS, BATTERY and back to CPU.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_speed_low", false).apply();
        for (AlarmMessage expected : new AlarmMessage[] {AlarmMessage.CPU, AlarmMessage.FREE_SPACE,
                AlarmMessage.SCAN_VIRUS, AlarmMessage.BATTERY, AlarmMessage.CPU}) {
            // Exactly one alarm is pending before each firing, so every firing replaces itself
            // instead of stacking.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The next trigger must lie about an hour ahead; the 60000 ms margin absorbs the time
            // the test itself takes.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR - 60000);
            alarms.fireAlarm(alarm);
            Intent shown = nextScreen();
            assertEquals(FloatNotificationCommon.class.getName(), shown.getComponent().getClassName());
            // The message travels as the serializable "message" extra on the float screen's
            // intent.
            assertEquals(expected, shown.getSerializableExtra("message"));
        }
        // After the last firing one alarm is still pending, so the hourly chain goes on.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /** An installed app gives CHECK_APP and is counted; nothing when switched off or for VIP users. */
    @Test
    public void packageAdded() {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh"));
        app.sendBroadcast(added);
        shadowOf(getMainLooper()).idle();
        // The notification is looked up by the message's own id, so each message kind has one
        // slot.
        Notification push = notifications.getNotification(AlarmMessage.CHECK_APP.notificationId());
        assertOpens(shadowOf(push.contentIntent).getSavedIntent(), CleanPushActivity.class, AlarmMessage.CHECK_APP,
                "com.example.fresh");
        // The install counter lives in GENERIC_PREFERENCES and goes from 0 to 1 after one install.
        assertEquals(1, app.getSharedPreferences("GENERIC_PREFERENCES", 0).getLong("INSTALL_COUNT_APP", 0));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The second send happens with check-app pushes switched off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_check_app", false).apply();
        app.sendBroadcast(added);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_check_app", true).apply();
        // The third send has pushes switched back on, but the user is VIP.
        AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, true);
        app.sendBroadcast(added);
        // A full removal for a VIP user also produces nothing; the checks below cover all three
        // sends.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.fresh")));
        assertNull(nextScreen());
        assertEquals(0, notifications.size());
        // The counter stays at 1, so neither the switched-off install nor the VIP install was
        // counted.
        assertEquals(1, app.getSharedPreferences("GENERIC_PREFERENCES", 0).getLong("INSTALL_COUNT_APP", 0));
    }

    /** A removed app gives the float screen; its "never show" box turns later ones into plain notifications. */
    @Test
    public void packageRemoved() throws Exception {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone"));
        // Float screens are allowed by default, so the first removal starts one directly.
        app.sendBroadcast(removed);
        Intent shown = nextScreen();
        assertEquals(FloatNotificationAppActivity.class.getName(), shown.getComponent().getClassName());
        FloatNotificationAppActivity screen = Host.start(shown);
        // Ticking the box before OK stores the choice; OK then opens the clean screen for the
        // removed package.
        screen.findViewById(R.id.checkboxNeverShowDialog).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        assertOpens(shadowOf(screen).getNextStartedActivity(), CleanPushActivity.class, AlarmMessage.DELETE_APP,
                "com.example.gone");
        // The getter's default is true, so reading false proves the flag was written.
        assertFalse(AppPrefs.getBoolean(AppPrefs.Key.IS_ALLOW_FLOAT_NOTIFICATIONS_APP, true));

        app.sendBroadcast(removed);
        // With float screens disallowed, the second removal starts no screen and posts a
        // DELETE_APP notification instead.
        assertNull(nextScreen());
        Notification push = notifications.getNotification(AlarmMessage.DELETE_APP.notificationId());
        assertOpens(shadowOf(push.contentIntent).getSavedIntent(), CleanPushActivity.class, AlarmMessage.DELETE_APP,
                "com.example.gone");
    }

    /** A float screen waits for the user to unlock; without overlay permission a heads-up notification comes instead. */
    @Test
    public void screenOffAndOverlay() {
        // With the screen off, the alarm's float screen is held back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // An explicit broadcast to AlarmBroadcastReceiver runs it as the alarm would.
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class));
        assertNull(nextScreen());
        // Unlocking releases the held CPU screen exactly once, as the null that follows shows.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent shown = nextScreen();
        assertEquals(AlarmMessage.CPU, shown.getSerializableExtra("message"));
        assertNull(nextScreen());

        // Without overlay permission, the next alarm posts a notification instead of starting a
        // screen.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(OverlayPermission.isBlocked(app));
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class));
        assertNull(nextScreen());
        // The next message in turn is SPEED_LOW; its notification carries the common layout as its
        // heads-up view and the float screen as its full-screen intent.
        Notification push = notifications.getNotification(AlarmMessage.SPEED_LOW.notificationId());
        assertEquals(R.layout.notification_common, push.headsUpContentView.getLayoutId());
        assertEquals(FloatNotificationCommon.class.getName(),
                shadowOf(push.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // SPEED_LOW concerns no app, so packageName is null.
        assertOpens(shadowOf(push.contentIntent).getSavedIntent(), CleanPushActivity.class, AlarmMessage.SPEED_LOW, null);
    }
}
