/*
 * A Robolectric test of the notification killer from the permission screen to clearing
 * notifications. It starts LockService and makes ActivityManager report it as running, leads
 * NotificationKillerPermissionActivity through the hand-off to the system settings, then grants
 * and later withdraws access by writing the enabled_notification_listeners secure setting. At each
 * stage it checks the mode in LockStore, the intents sent to the services and the views of the
 * service's latest foreground notification. toolkit() inflates that notification anew on each
 * call, so the checks after a mode change have to call it again rather than reuse an older view.
 */
package com.melnovio.cleaners.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;

import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.toolkit.NotificationKillerPermissionActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.melnovio.cleaners.services.locker.LockService;

import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The notification killer: granting access, then clearing other apps' notifications from the toolkit. */
@RunWith(RobolectricTestRunner.class)
public class NotificationKillerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        // NotificationManagerCompat keeps the last listeners it read while the setting is unset
        setListener("");
    }

    @Test
    public void accessGrantedThenToolkitClearsOtherAppsNotifications() throws Exception {
        LockService lockService = Robolectric.buildService(LockService.class, new Intent(app, LockService.class))
                .create().startCommand(0, 1).get();
        // setServices makes ActivityManager report LockService as running, so the permission flow
        // has a running service to send its update to.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        ActivityController<NotificationKillerPermissionActivity> permission =
                Robolectric.buildActivity(NotificationKillerPermissionActivity.class).setup();
        assertTrue(permission.get().findViewById(R.id.enable_notification_button) instanceof AppCompatButton);
        permission.get().findViewById(R.id.enable_notification_button).performClick();
        // The click has to open the system notification listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Host.nextStarted(permission.get(), 100).getAction());
        // Paused and stopped as if the settings screen covered it, before access is granted.
        permission.pause().stop();
        // The setting holds flattened component names; writing NotificationService's name grants
        // it access.
        setListener(new ComponentName(app, NotificationService.class).flattenToString());
        // the poll stores the mode, tells the running service and brings the screen back, which closes
        assertEquals(NotificationKillerPermissionActivity.class.getName(),
                Host.nextStarted(permission.get(), 3000).getComponent().getClassName());
        // Restarting and resuming brings the screen to the front again, where it sees the grant
        // and finishes.
        permission.restart().resume();
        assertTrue(permission.get().isFinishing());
        LockStore store = new LockStore(app);
        // The mode is stored as the name of the enum constant.
        assertEquals(LockService.Mode.WITH_NOTIFICATION_KILLER.name(), store.getMode());
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("update_mode", update.getStringExtra("type"));
        // Robolectric only records the started-service intent, so the test hands it to the running
        // service itself, with start id 2.
        lockService.onStartCommand(update, 0, 2);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the listener connects; the toolkit's clear button cancels the other app's notification
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // Called by hand: Robolectric does not bind a listener from the setting.
        listener.onListenerConnected();
        Notification posted = new Notification();
        // The two notifications differ by package, one from another app and one from this app,
        // with ids 1 and 2.
        shadowOf(listener).addActiveNotification("com.whatsapp", 1, posted);
        shadowOf(listener).addActiveNotification(app.getPackageName(), 2, posted);
        View toolkit = toolkit(lockService);
        // In the killer mode the container of the toolkit notification is gone; line-up with
        // DEFAULT is checked at the end.
        assertEquals(View.GONE, toolkit.findViewById(R.id.container).getVisibility());
        toolkit.findViewById(R.id.clear_apps).performClick();
        Host.waitFor(0, () -> true);
        StatusBarNotification[] left = listener.getActiveNotifications();
        // One of the two remains, the app's own, so clearing cancels only other apps'
        // notifications.
        assertEquals(1, left.length);
        assertEquals(app.getPackageName(), left[0].getPackageName());
        assertEquals(app.getString(R.string.clear_notifications_success), ShadowToast.getTextOfLatestToast());

        // with access withdrawn the button puts the toolkit back in its default mode
        setListener("");
        // The same view is clicked again with access gone; this time the mode is reset instead of
        // notifications being cleared.
        toolkit.findViewById(R.id.clear_apps).performClick();
        Host.waitFor(0, () -> true);
        assertEquals(LockService.Mode.DEFAULT.name(), store.getMode());
        // Inflated again because the earlier view does not follow the new notification; in DEFAULT
        // the container shows.
        assertEquals(View.VISIBLE, toolkit(lockService).findViewById(R.id.container).getVisibility());
    }

    private void setListener(String listeners) {
        // The value is a colon-separated list of flattened components; an empty string grants
        // access to none.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
    }

    private View toolkit(LockService service) {
        // Applies the RemoteViews to a fresh view, whose clicks run the buttons' actions under
        // Robolectric.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }
}
