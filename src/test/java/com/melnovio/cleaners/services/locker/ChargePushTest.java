/*
 * Robolectric tests that start LockService, send battery broadcasts to the application and check
 * which float screen each one opens and with which AlarmMessage. setUp empties the
 * started-activity queue, so push() in a test only sees the activity started by its own broadcast.
 * push() sends the broadcast, idles the main looper so the receivers run, and returns the next
 * started activity, or null when the broadcast started none. level() only sets the capacity
 * BatteryManager reports, so it has to run before the ACTION_BATTERY_CHANGED push it is meant to
 * affect.
 */
package com.melnovio.cleaners.services.locker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader;
import com.melnovio.cleaners.activity.notifications.FloatNotificationBatteryActivity;
import com.melnovio.cleaners.activity.notifications.FloatNotificationCommon;
import com.melnovio.cleaners.activity.settings.SettingsBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * The battery pushes ChargeHelper shows while LockService runs: charger connected and battery
 * levels, and the battery float screen they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargePushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        Host.workManager();
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Robolectric.buildService(LockService.class).create();
        // Runs what create() posted to the main looper; the loop below then drains every activity
        // started so far, so the first push() of a test reads its own activity and not one left
        // from setup.
        shadowOf(getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private Intent push(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
        // Null when nothing was started, which is how the second test sees a suppressed push.
        return shadowOf(app).getNextStartedActivity();
    }

    private void level(int percent) {
        // The pushed intents carry no level extras, so the level the app acts on can only come
        // from this capacity value.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** Charger connected: the battery screen fills its progress to 100 % and opens the battery saver or settings. */
    @Test
    public void powerConnected() throws Exception {
        Intent shown = push(Intent.ACTION_POWER_CONNECTED);
        assertEquals(FloatNotificationBatteryActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(AlarmMessage.BATTERY_CONNECTED, shown.getSerializableExtra("message"));
        Activity screen = Host.start(shown);
        ProgressBar progress = screen.findViewById(R.id.progress);
        Host.waitFor(10000, () -> progress.getProgress() == 100);
        assertEquals("100%", ((TextView) screen.findViewById(R.id.progressPercent)).getText().toString());
        screen.findViewById(R.id.button).performClick();
        // Read from the screen's own shadow, since the clicks start activities from the float
        // screen rather than from the application.
        assertEquals(BatteryActivityStep1Loader.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsBaseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A low level gives its push, no level push follows within 30 minutes, and after them the next level's does. */
    @Test
    public void batteryLevelAtMostEvery30Minutes() {
        // With the fresh preferences of a new Robolectric test no earlier level push is stored, so
        // 20 % is shown at once as BATTERY_CRITICAL.
        level(20);
        Intent shown = push(Intent.ACTION_BATTERY_CHANGED);
        assertEquals(FloatNotificationCommon.class.getName(), shown.getComponent().getClassName());
        assertEquals(AlarmMessage.BATTERY_CRITICAL, shown.getSerializableExtra("message"));
        level(40);
        // 40 % straight after the first push is within 30 minutes of it, so no activity starts and
        // push() returns null.
        assertNull(push(Intent.ACTION_BATTERY_CHANGED));
        // The last level push was 31 minutes ago.
        app.getSharedPreferences("BatteryStorage", 0).edit()
                .putLong("time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)).apply();
        // apply() updates the in-memory preferences at once, so this push already sees the "time"
        // backdated 31 minutes, and the same 40 % now opens with BATTERY_HALF.
        assertEquals(AlarmMessage.BATTERY_HALF, push(Intent.ACTION_BATTERY_CHANGED).getSerializableExtra("message"));
    }
}
