/*
 * Tests the settings screen for a VIP user and a non-VIP user. It covers the dark-theme row, the
 * notification-killer switch with its permission checks, and the per-push rows on the
 * notifications page. Before each test, AppCompat's record of live activities is emptied, and
 * tearDown sets night mode back to off. This keeps one test's theme change from recreating another
 * test's screens or carrying over into it.
 */
package com.melnovio.cleaners.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;
import com.melnovio.cleaners.activity.toolkit.NotificationKillerPermissionActivity;
import com.melnovio.cleaners.services.locker.LockService;
import com.melnovio.cleaners.services.notifications.NotificationService;

import app.cleaner.util.PushPolicy;
import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

/** The settings screen: dark theme, notification killer and the push rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        l.b.a.a.f_2.clearTestPurchases();
        forgetActivities();
        // NotificationManagerCompat keeps the last listeners it read while the setting is unset
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    @After
    public void tearDown() throws Exception {
        forgetActivities();
        // Night mode is process-wide static state; resetting it keeps later tests in the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * AppCompat keeps every activity not yet destroyed, across tests, and recreates them all on a
     * night-mode change: forget them, so the change reaches only this test's screens.
     */
    private static void forgetActivities() throws ReflectiveOperationException {
        // Reads the private static sActivityDelegates by reflection. Clearing it leaves the
        // activities alive but out of AppCompat's reach.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void darkThemeForVip() throws Exception {
        // the billing query the app made at start reports the purchase once the main looper runs
        l.b.a.a.f_2.addTestPurchase("subs", "yearly_sub");
        // Runs the main looper so the purchase reaches the app before settings opens.
        Host.waitFor(0, () -> true);
        SettingsBaseActivity settings = Host.start(SettingsBaseActivity.newIntent(app));
        tap(settings.findViewById(R.id.checkBoxDarkMode));
        // A VIP tap changes the theme in place: nothing is started, black_theme is saved as true
        // and night mode turns on.
        assertNull(Host.nextStarted(settings, 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("black_theme", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void settingsForOthers() throws Exception {
        SettingsBaseActivity settings = Host.start(SettingsBaseActivity.newIntent(app));
        // the notification killer is refused until access is granted
        Switch killer = settings.findViewById(R.id.checkBoxNotificationKiller).findViewById(R.id.checkBox);
        killer.performClick();
        assertFalse(killer.isChecked());
        // The refused switch stays off and opens the permission screen.
        assertEquals(NotificationKillerPermissionActivity.class.getName(),
                Host.nextStarted(settings, 100).getComponent().getClassName());
        // Access counts as granted once NotificationService is in the enabled listeners.
        // LockService is also reported as running, and with both in place the next click turns the
        // switch on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        killer.performClick();
        assertTrue(killer.isChecked());
        // The lock mode is saved as WITH_NOTIFICATION_KILLER, and a service is started with an
        // update_mode request.
        assertEquals(LockService.Mode.WITH_NOTIFICATION_KILLER.name(), new LockStore(app).getMode());
        assertEquals("update_mode", shadowOf(app).getNextStartedService().getStringExtra("type"));

        // one row per push kind; unticking one stops that push
        settings.findViewById(R.id.btnNotifications).performClick();
        // Lets the fragment transaction commit before its view is looked up.
        Host.waitFor(0, () -> true);
        ViewGroup page = (ViewGroup) settings.getSupportFragmentManager().findFragmentByTag("notifications").getView();
        ViewGroup rows = (ViewGroup) page.getChildAt(0);
        // There are seven rows; the first row's button stops CPU pushes and leaves SPEED_LOW
        // pushes allowed.
        assertEquals(7, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.button).performClick();
        assertFalse(PushPolicy.isAllowed(app, AlarmMessage.CPU.getKey()));
        assertTrue(PushPolicy.isAllowed(app, AlarmMessage.SPEED_LOW.getKey()));

        // back on the first screen, the dark theme row sends non-VIP users to premium
        settings.onBackPressed();
        // Lets the back navigation settle so the first page's views are back.
        Host.waitFor(0, () -> true);
        tap(settings.findViewById(R.id.checkBoxDarkMode));
        // A non-VIP tap opens premium and closes settings.
        assertEquals(PremiumActivity.class.getName(), Host.nextStarted(settings, 100).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** A finger tap in the middle of the view. */
    private static void tap(View view) {
        // Sends a down event and, 10 ms later, an up event at the view's centre through
        // dispatchTouchEvent, so touch handling runs as for a finger; then runs the looper.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Host.waitFor(0, () -> true);
    }
}
