/*
 * Walks the junk cleaner's permission chain and scan from end to end, and also the short path when
 * the user skips. Each step is driven by clicking the real button and reading the next started
 * intent with Host.nextStarted. Where a step waits on a system settings page, the test stops the
 * activity, grants the permission in the shadow, waits for the screen to start itself again and
 * then restarts it. Results between the separately built activities are delivered by hand.
 */
package com.melnovio.cleaners.activity.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;

import app.clean.category.CleanCategory;
import app.cleaner.util.CleanerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Junk cleaner, started as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Apps.launched();
    }

    @Test
    public void grantedPermissionsScanThenAskForOverlayAndAccessibilityThenDone() throws Exception {
        ActivityController<CleanerActivityStep1Permission> permission = Robolectric.buildActivity(
                CleanerActivityStep1Permission.class, new Intent(app, CleanerActivityStep1Permission.class)).setup();
        permission.get().findViewById(R.id.btn_continue).performClick();
        // Robolectric records requestPermissions as a started ACTION_REQUEST_PERMISSIONS intent,
        // which is how the storage request is detected.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.nextStarted(permission.get(), 1000).getAction());
        String[] storage = shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions;
        // The permissions are granted in the shadow before the callback runs, so checks made after
        // it see them. The callback alone does not change what checkSelfPermission returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The callback is called by hand with request code 1 and two granted results, which
        // assumes the screen asked for exactly two permissions.
        permission.get().onRequestPermissionsResult(1, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // usage access is still missing: its settings page, with the hint on top
        CleanerActivityHintPermission hint = Host.start(Host.nextStarted(permission.get(), 1000));
        assertTrue(Apps.texts(hint).contains(app.getString(R.string.hint_usage_access)));
        hint.findViewById(R.id.btn_hint_close).performClick();
        assertTrue(hint.isFinishing());
        // The latest start is returned first. The hint was started after the settings page so it
        // sits above it, which is why this settings intent comes second.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Host.nextStarted(permission.get(), 1000).getAction());
        // With the screen stopped, granting usage access must make it start itself again within 5
        // s.
        permission.pause().stop();
        Apps.grantUsageAccess();
        assertEquals(CleanerActivityStep1Permission.class.getName(),
                Host.nextStarted(permission.get(), 5000).getComponent().getClassName());
        // Restarting and resuming lets the screen check its permissions again and move on to the
        // loader.
        permission.restart().resume();

        CleanerActivityStep2Loader loader = Host.start(Host.nextStarted(permission.get(), 1000));
        Intent additional = Host.nextStarted(loader, 10000);
        // The loader opens step 5 for a result. Its request code is kept so the answer can be
        // given later.
        ShadowActivity.IntentForResult forResult = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(CleanerActivityStep5Additional.class.getName(), forResult.intent.getComponent().getClassName());
        long size = additional.getLongExtra("size", 0);
        // The reported size must be at least 5000. The same value, passed through
        // CleanerUtils.formatSize, must also appear in step 5's text.
        assertTrue(size >= 5000);

        ActivityController<CleanerActivityStep5Additional> step5 =
                Robolectric.buildActivity(CleanerActivityStep5Additional.class, additional).setup();
        assertTrue(Apps.texts(step5.get()).contains(
                app.getString(R.string.additional_clean_text, CleanerUtils.formatSize(size))));
        step5.get().findViewById(R.id.btn_continue).performClick();
        assertEquals(CleanerActivityHintPermission.class.getName(),
                Host.nextStarted(step5.get(), 1000).getComponent().getClassName());
        // As with usage access, the hint comes back first and the overlay settings page second.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Host.nextStarted(step5.get(), 1000).getAction());
        step5.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        // This only waits for the screen's relaunch after the overlay grant; the intent is not
        // checked.
        Host.nextStarted(step5.get(), 5000);
        step5.restart().resume();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Host.nextStarted(step5.get(), 1000).getAction());
        step5.pause().stop();
        // Accessibility is enabled by writing this app's service into the secure setting in
        // package/class form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + com.melnovio.cleaners.services.clean.AccessibilityService.class.getName());
        assertEquals(CleanerActivityStep5Additional.class.getName(),
                Host.nextStarted(step5.get(), 5000).getComponent().getClassName());
        step5.restart().resume();
        // With every permission present, step 5 finishes with RESULT_OK instead of asking again.
        assertTrue(step5.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step5.get()).getResultCode());

        // The saved request code and RESULT_OK are given back to the loader, which must then start
        // the done screen.
        shadowOf(loader).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, null);
        Intent done = Host.nextStarted(loader, 1000);
        assertEquals(CleanCategory.CACHE, done.getSerializableExtra(GlobalActivityDoneNew.ARG_FROM));
        assertTrue(CleanerUtils.isCacheValid(CleanCategory.CACHE));
    }

    @Test
    public void skippingFindsNothingAndGoesStraightToDone() throws Exception {
        Activity permission = Host.start(new Intent(app, CleanerActivityStep1Permission.class));
        // Skipping leaves storage ungranted, so the scan finds nothing and the loader goes
        // straight to the done screen.
        permission.findViewById(R.id.btn_skip).performClick();
        Activity loader = Host.start(Host.nextStarted(permission, 1000));
        Intent done = Host.nextStarted(loader, 10000);
        assertEquals(GlobalActivityDoneNew.class.getName(), done.getComponent().getClassName());
        assertEquals(CleanCategory.CACHE, done.getSerializableExtra(GlobalActivityDoneNew.ARG_FROM));
    }
}
