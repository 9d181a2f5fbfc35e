/*
 * Robolectric tests that drive LockService through LockStore state, usage events and
 * window-manager shadows. The first test sets up a purchase and a locked app, starts the service
 * from the intent LockUtils queues, clicks the buttons of its foreground notification, then feeds
 * foreground and background events and screen broadcasts and finds the overlay among the windows
 * the window manager holds. The second starts the service with no purchase and watches the
 * SERVICE_CHECKER_WORKER unique work instead. Each test assigns controller and tearDown destroys
 * it, so a new test must assign it too.
 */
package com.melnovio.cleaners.services.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.andrognito.patternlockview.PatternLockView;
import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity;

import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** LockService: its toolkit notification, its checker work and the overlay over a locked app. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockService> controller;

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        l.b.a.a.f_2.clearTestPurchases();
    }

    @After
    public void tearDown() {
        // Needs controller assigned by the test; tearDown runs after every test, so the service is
        // always destroyed between tests.
        controller.destroy();
    }

    @Test
    public void lockedAppInForegroundShowsOverlayUntilRightPattern() throws Exception {
        // a VIP user (the billing query the app made at start reports the purchase) with a locked app
        l.b.a.a.f_2.addTestPurchase("subs", "month_sub");
        Apps.install("com.whatsapp", "WhatsApp", 0, 0);
        LockStore store = new LockStore(app);
        // "345" is the string PatternLockUtils joins from dots 3, 4 and 5, the pattern drawn at
        // the end of this test.
        store.setSecret("345");
        store.addLock("com.whatsapp");

        LockUtils.startLockService(app);
        // Built from the intent startLockService queued, so onStartCommand gets the same extras;
        // startCommand(0, 1) passes flags 0 and start id 1.
        controller = Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        LockService service = controller.get();

        // the toolkit notification: boost, cool down and clear junk open CleanPushActivity with their types
        View toolkit = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        // clear_apps stays gone here; NotificationKillerTest clicks it only after notification
        // listener access is granted.
        assertEquals(View.GONE, toolkit.findViewById(R.id.clear_apps).getVisibility());
        // The two arrays pair by index: boost with SPEED_LOW, cool_down with CPU, clear_junk with
        // FREE_SPACE.
        int[] buttons = {R.id.boost, R.id.cool_down, R.id.clear_junk};
        String[] types = {"SPEED_LOW", "CPU", "FREE_SPACE"};
        for (int i = 0; i < buttons.length; i++) {
            toolkit.findViewById(buttons[i]).performClick();
            // Only the next started activity is read per click, so each click has to start exactly
            // one for the pairs to line up.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(CleanPushActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(types[i], opened.getStringExtra("type"));
        }
        // A receiver for ACTION_POWER_CONNECTED is registered while the service runs;
        // ChargePushTest sends that broadcast.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
        // the checker work runs at once and restarts the service for this VIP user
        Intent[] restart = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        assertTrue(Host.waitFor(10000, () -> (restart[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(LockService.class.getName(), restart[0].getComponent().getClassName());

        // the locked app comes to the front: the overlay shows; going to the background hides it
        event("com.whatsapp", UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(Host.waitFor(3000, () -> overlay() != null));
        // The title shows the label passed to Apps.install for the package, not the package name.
        assertEquals("WhatsApp", ((TextView) overlay().findViewById(R.id.tv_switch_app_free_title)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay().getLayoutParams()).type);
        event("com.whatsapp", UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertTrue(Host.waitFor(4000, () -> overlay() == null));

        // screen off stops the watch, screen on starts it again
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        event("com.whatsapp", UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Here waitFor has to come back false: no overlay may appear within 1500 while the screen
        // is off.
        assertFalse(Host.waitFor(1500, () -> overlay() != null));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        event("com.whatsapp", UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(Host.waitFor(3000, () -> overlay() != null));

        // a wrong pattern shows the error, the right one unlocks the app and hides the overlay
        View overlay = overlay();
        PatternLockView pattern = overlay.findViewById(R.id.patternView);
        // Dots 0, 1, 2 give "012", which is not the secret, so the hint view shows and the overlay
        // stays.
        pattern.drawPattern(0, 1, 2);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.hintView).getVisibility());
        // Taken just before the right pattern so the unlock time can be bounded from below.
        long before = System.currentTimeMillis();
        pattern.drawPattern(3, 4, 5);
        // Checked with no wait: the overlay window has to be removed before drawPattern returns.
        assertTrue(overlay() == null);
        // The stored timeout is at least the moment of unlocking; LockRulesTest shows it is that
        // moment plus the configured timeout.
        assertTrue(store.getLockTimeout("com.whatsapp") >= before);
    }

    @Test
    public void checkerLeavesServiceStoppedForOthers() throws Exception {
        // setUp cleared the test purchases and none is added here, so the service runs for a user
        // without one.
        new LockStore(app).addLock("com.whatsapp");
        // Created only, with no startCommand, so any later service start in the queue comes from
        // the checker work.
        controller = Robolectric.buildService(LockService.class, new Intent(app, LockService.class)).create();
        // once the work has run, its next run is 25 minutes away
        assertTrue(Host.waitFor(10000, () -> checker().getNextScheduleTimeMillis() > System.currentTimeMillis() + 60000));
        // The work ran but queued no service start for this user.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private WorkInfo checker() {
        try {
            // get() blocks on the ListenableFuture; get(0) takes the first WorkInfo of the unique
            // work name.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("SERVICE_CHECKER_WORKER").get().get(0);
        } catch (Exception e) {
            // Wraps the checked exceptions of Future.get() so checker() can be called inside a
            // waitFor lambda.
            throw new AssertionError(e);
        }
    }

    private void event(String pkg, int type) {
        // Robolectric's UsageStatsManager shadow stores the event, stamped with the current time,
        // for the app's later event queries.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), type);
    }

    /** The lock overlay window, when one is shown. */
    private View overlay() {
        // Walks every view added through the window manager; only the lock overlay holds
        // R.id.patternView, so other windows are skipped.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.patternView) != null) return view;
        }
        return null;
    }
}
