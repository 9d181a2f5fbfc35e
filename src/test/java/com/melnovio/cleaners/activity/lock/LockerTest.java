package com.melnovio.cleaners.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.clean.CleanerActivityHintPermission;

import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The app locker's screens: permissions, pattern, app list, settings and timeout. */
@RunWith(RobolectricTestRunner.class)
public class LockerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionsThenPatternRegisteredAndChecked() throws Exception {
        ActivityController<LockerPermissionActivity> permission =
                Robolectric.buildActivity(LockerPermissionActivity.class, LockerPermissionActivity.newIntent(app)).setup();
        permission.get().findViewById(R.id.btn_confirm).performClick();
        // the settings page with the hint above it (the latest start comes first)
        assertEquals(CleanerActivityHintPermission.class.getName(),
                Host.nextStarted(permission.get(), 100).getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Host.nextStarted(permission.get(), 100).getAction());
        permission.pause().stop();

        // the user allows usage access: the poll brings the screen back, which asks for the overlay
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(app.getPackageName()).setFirstTimeStamp(System.currentTimeMillis() - 5000)
                        .setLastTimeStamp(System.currentTimeMillis()).build());
        assertEquals(LockerPermissionActivity.class.getName(),
                Host.nextStarted(permission.get(), 3000).getComponent().getClassName());
        permission.restart().resume();
        Host.nextStarted(permission.get(), 100);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Host.nextStarted(permission.get(), 100).getAction());
        permission.pause().stop();

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(LockerPermissionActivity.class.getName(),
                Host.nextStarted(permission.get(), 3000).getComponent().getClassName());
        permission.restart().resume();
        LockerInputActivity input = Host.start(Host.nextStarted(permission.get(), 100));
        assertTrue(permission.get().isFinishing());

        // registration: first pattern, a mismatch restarts it, then the same pattern twice
        PatternLockView pattern = input.findViewById(R.id.lock_pattern);
        TextView hint = input.findViewById(R.id.txtHint);
        assertEquals(input.getString(R.string.lock_draw_new_pattern), hint.getText().toString());
        pattern.drawPattern(0, 1, 2, 5);
        assertEquals(input.getString(R.string.lock_confirm_pattern), hint.getText().toString());
        pattern.drawPattern(0, 1, 2);
        assertEquals(input.getString(R.string.lock_draw_new_pattern), hint.getText().toString());
        assertEquals(View.VISIBLE, input.findViewById(R.id.txtError).getVisibility());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        pattern.drawPattern(3, 4, 5);
        assertEquals(input.getString(R.string.lock_confirm_pattern), hint.getText().toString());
        pattern.drawPattern(3, 4, 5);
        assertEquals("345", new LockStore(app).getSecret());
        assertEquals(LockerMainActivity.class.getName(), Host.nextStarted(input, 100).getComponent().getClassName());

        // with the secret stored: a wrong pattern shows the error for 1250 ms, the right one opens the list
        LockerInputActivity check = Host.start(LockerInputActivity.newIntent(app, false));
        pattern = check.findViewById(R.id.lock_pattern);
        View error = check.findViewById(R.id.txtError);
        pattern.drawPattern(0, 1, 2, 5);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(Host.waitFor(3000, () -> error.getVisibility() == View.GONE));
        assertTrue(Host.nextStarted(check, 0) == null);
        pattern.drawPattern(3, 4, 5);
        assertEquals(LockerMainActivity.class.getName(), Host.nextStarted(check, 100).getComponent().getClassName());
    }

    @Test
    public void listedAppLockedAndUnlocked() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.whatsapp", "WhatsApp", 0);
        install("com.android.phone.services", "Phone services", ApplicationInfo.FLAG_SYSTEM);
        LockerMainActivity main = Host.start(LockerMainActivity.newIntent(app));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(Host.waitFor(3000, () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the sensitive app first, no system app
        assertEquals("WhatsApp", row(list, 0).getText().toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse("Phone services".equals(row(list, i).getText().toString()));
        }

        View lock = list.getChildAt(0).findViewById(R.id.checkBox);
        lock.performClick();
        Host.waitFor(0, () -> true);
        LockStore store = new LockStore(app);
        assertTrue(store.isLocked("com.whatsapp"));
        assertEquals(1, store.getLockCount());
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("new", command.getStringExtra("type"));
        assertEquals("com.whatsapp", command.getStringExtra("pkg"));

        lock.performClick();
        Host.waitFor(0, () -> true);
        assertFalse(store.isLocked("com.whatsapp"));
        assertEquals(0, store.getLockCount());
        command = shadowOf(app).getNextStartedService();
        assertEquals("delete", command.getStringExtra("type"));
        assertEquals("com.whatsapp", command.getStringExtra("pkg"));
    }

    @Test
    public void timeoutChosenFromLockerSettings() throws Exception {
        LockerMainActivity main = Host.start(LockerMainActivity.newIntent(app));
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        LockerSettingsActivity settings = Host.start(Host.nextStarted(main, 100));
        String[] titles = app.getResources().getStringArray(R.array.locker_time_array);
        assertEquals(titles[0], ((TextView) settings.findViewById(R.id.txt_timeout)).getText().toString());
        settings.findViewById(R.id.ll_password).performClick();
        assertTrue(Host.nextStarted(settings, 100).getBooleanExtra("ignoringLockKey", false));

        settings.findViewById(R.id.ll_timeout).performClick();
        LockerTimeoutActivity timeout = Host.start(Host.nextStarted(settings, 100));
        RecyclerView list = timeout.findViewById(R.id.recyclerViewTimeout);
        assertEquals(5, list.getChildCount());
        assertEquals(titles[3], row(list, 3).getText().toString());
        list.getChildAt(3).performClick();
        assertEquals(5, new LockStore(app).getPrefTimeout());
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("timeout", command.getStringExtra("type"));
        assertEquals(5 * 60 * 1000, command.getIntExtra("defaultTimeout", 0));
        assertTrue(timeout.isFinishing());
        settings = Host.start(LockerSettingsActivity.newIntent(app));
        assertEquals(titles[3], ((TextView) settings.findViewById(R.id.txt_timeout)).getText().toString());
    }

    private static TextView row(RecyclerView list, int index) {
        return list.getChildAt(index).findViewById(R.id.title);
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
