/*
 * Exercises the app locker's screens in three tests. The first runs the permission chain into
 * pattern registration and then checking. The second locks and unlocks a listed app, and the third
 * chooses a timeout. LockStore is read directly to confirm what the screens stored, and each
 * started service is inspected for the command it carries, with type plus pkg or defaultTimeout
 * extras. Navigation is asserted through next, which reduces a started intent to its short class
 * name or, for system pages, its action.
 */
package com.melnovio.cleaners.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;

import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        assertEquals(".activity.clean.CleanerActivityHintPermission", next(permission.get(), 100));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(permission.get(), 100));
        permission.pause().stop();

        // the user allows usage access: the poll brings the screen back, which asks for the overlay
        Apps.grantUsageAccess();
        Apps.running(app.getPackageName());
        // While stopped, the screen must start itself again within 3 s once usage access is
        // granted and this app is reported as running.
        assertEquals(".activity.lock.LockerPermissionActivity", next(permission.get(), 3000));
        permission.restart().resume();
        // The hint, started on top, is returned first and skipped here; the overlay settings page
        // comes after it.
        next(permission.get(), 100);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(permission.get(), 100));
        permission.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(".activity.lock.LockerPermissionActivity", next(permission.get(), 3000));
        permission.restart().resume();
        // With both permissions granted, the resumed screen must open the pattern input and finish
        // itself.
        LockerInputActivity input = Host.start(Host.nextStarted(permission.get(), 100));
        assertTrue(permission.get().isFinishing());

        // registration: first pattern, a mismatch restarts it, then the same pattern twice
        PatternLockView pattern = input.findViewById(R.id.lock_pattern);
        TextView hint = input.findViewById(R.id.txtHint);
        assertEquals(input.getString(R.string.lock_draw_new_pattern), hint.getText().toString());
        // drawPattern takes cell indexes. A first pattern moves the hint on to confirmation.
        pattern.drawPattern(0, 1, 2, 5);
        assertEquals(input.getString(R.string.lock_confirm_pattern), hint.getText().toString());
        // A confirmation that differs resets registration to its first step, shows the error and
        // vibrates.
        pattern.drawPattern(0, 1, 2);
        assertEquals(input.getString(R.string.lock_draw_new_pattern), hint.getText().toString());
        assertEquals(View.VISIBLE, input.findViewById(R.id.txtError).getVisibility());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // A pattern drawn twice in a row is saved as its cell indexes joined into a string, so 3,
        // 4, 5 is stored as "345".
        pattern.drawPattern(3, 4, 5);
        pattern.drawPattern(3, 4, 5);
        assertEquals("345", new LockStore(app).getSecret());
        assertEquals(".activity.lock.LockerMainActivity", next(input, 100));

        // with the secret stored, also after leaving and coming back: a wrong pattern shows the
        // error for 1250 ms, the right one opens the list
        ActivityController<LockerInputActivity> checkScreen = Robolectric.buildActivity(
                LockerInputActivity.class, LockerInputActivity.newIntent(app, false)).setup();
        checkScreen.pause().stop().restart().resume();
        LockerInputActivity check = checkScreen.get();
        PatternLockView checkPattern = check.findViewById(R.id.lock_pattern);
        View error = check.findViewById(R.id.txtError);
        checkPattern.drawPattern(0, 1, 2, 5);
        assertEquals(View.VISIBLE, error.getVisibility());
        // waitFor returns true once the condition holds, so this fails only if the error is still
        // shown after 3 s.
        assertTrue(Host.waitFor(3000, () -> error.getVisibility() == View.GONE));
        // A timeout of 0 checks straight away that the wrong pattern opened nothing.
        assertNull(Host.nextStarted(check, 0));
        checkPattern.drawPattern(3, 4, 5);
        assertEquals(".activity.lock.LockerMainActivity", next(check, 100));
    }

    @Test
    public void listedAppLockedAndUnlocked() throws Exception {
        Apps.install("com.example.notes", "Notes", 0, 0);
        Apps.install("com.whatsapp", "WhatsApp", 0, 0);
        // The third app carries FLAG_SYSTEM, so the list must leave it out.
        Apps.install("com.android.phone.services", "Phone services", 0, ApplicationInfo.FLAG_SYSTEM);
        LockerMainActivity main = Host.start(LockerMainActivity.newIntent(app));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the test polls for up to 3 s before reading any rows.
        assertTrue(Host.waitFor(3000, () -> list.getChildCount() > 0));
        // the sensitive app first; no system app, not this app
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read. With two apps listed, both rows are laid out.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(title(list, i));
        assertEquals(Arrays.asList("WhatsApp", "Notes"), titles);

        // The same checkbox is clicked twice: the first click locks the first app and the second
        // unlocks it.
        View lock = list.getChildAt(0).findViewById(R.id.checkBox);
        LockStore store = new LockStore(app);
        String[] commands = {"new", "delete"};
        for (int i = 0; i < 2; i++) {
            lock.performClick();
            // After click i, the app is locked only when i is 0, and the lock count is 1 - i, so 1
            // and then 0.
            assertEquals(i == 0, store.isLocked("com.whatsapp"));
            assertEquals(1 - i, store.getLockCount());
            // Each change starts a service carrying type "new" or "delete" and the package in pkg.
            Intent command = shadowOf(app).getNextStartedService();
            assertEquals(commands[i], command.getStringExtra("type"));
            assertEquals("com.whatsapp", command.getStringExtra("pkg"));
        }
    }

    @Test
    public void timeoutChosenFromLockerSettings() throws Exception {
        LockerMainActivity main = Host.start(LockerMainActivity.newIntent(app));
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ActivityController<LockerSettingsActivity> settingsScreen = Robolectric.buildActivity(
                LockerSettingsActivity.class, Host.nextStarted(main, 100)).setup();
        LockerSettingsActivity settings = settingsScreen.get();
        String[] titles = app.getResources().getStringArray(R.array.locker_time_array);
        TextView label = settings.findViewById(R.id.txt_timeout);
        assertTrue(label instanceof AppCompatTextView);
        // With nothing chosen yet, the label shows the first entry of locker_time_array.
        assertEquals(titles[0], label.getText().toString());
        settings.findViewById(R.id.ll_password).performClick();
        // The default of false makes a missing ignoringLockKey extra fail the check.
        assertTrue(Host.nextStarted(settings, 100).getBooleanExtra("ignoringLockKey", false));

        settings.findViewById(R.id.ll_timeout).performClick();
        LockerTimeoutActivity timeout = Host.start(Host.nextStarted(settings, 100));
        RecyclerView list = timeout.findViewById(R.id.recyclerViewTimeout);
        // Five timeout choices are expected, all laid out as rows.
        assertEquals(5, list.getChildCount());
        assertEquals(titles[3], title(list, 3));
        list.getChildAt(3).performClick();
        // Row 3 is stored as 5 and sent to the service as 5 * 60 * 1000 = 300000 ms, so the stored
        // value is in minutes.
        assertEquals(5, new LockStore(app).getPrefTimeout());
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("timeout", command.getStringExtra("type"));
        assertEquals(5 * 60 * 1000, command.getIntExtra("defaultTimeout", 0));
        assertTrue(timeout.isFinishing());
        // Restarting the settings screen must refresh the label from the store to show the newly
        // chosen title.
        settingsScreen.pause().stop().restart().resume();
        assertEquals(titles[3], label.getText().toString());
    }

    /** The next screen the activity opened: its class (short name) or its action. */
    private static String next(Activity activity, long millis) {
        Intent intent = Host.nextStarted(activity, millis);
        // An explicit intent gives its short class name, which begins with '.' when the class lies
        // inside the app package. An implicit intent, such as a settings page, gives its action.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private static String title(RecyclerView list, int index) {
        // Each row's label is the view with id title; the cast fails if that id belongs to a view
        // that is not a TextView.
        return ((TextView) list.getChildAt(index).findViewById(R.id.title)).getText().toString();
    }
}
