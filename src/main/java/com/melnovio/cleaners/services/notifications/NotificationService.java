/*
 * Notification listener that clears other apps' notifications on request. When the system connects
 * the listener, it registers cancelReceiver for listenerAction. LockService's clearReceiver
 * broadcasts that action, and the receiver cancels every active notification not posted by this
 * app, then shows a toast. The static helpers let other code check for listener access and ask the
 * user for it before relying on it.
 */
package com.melnovio.cleaners.services.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.receiver.BaseReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RequiresApi(
        api = Build.VERSION_CODES.LOLLIPOP
)
public class NotificationService extends NotificationListenerService {
    /**
     * The sender in LockService and the filter here must use this same value, or the clear request
     * is never received.
     */
    public static String listenerAction = "com.melnovio.cleaners.notification.listener.action";

    public static boolean isListenerEnabled(Context context) {
        // Listener access is checked only from API 18 onward; earlier versions always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
            if (enabledPackages.contains(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public static void openListenerSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
            // Settings open only when access is not yet granted. NEW_TASK is needed because the
            // context may not be an Activity.
            if (!enabledPackages.contains(context.getPackageName())) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }

        }
    }

    public final BaseReceiver cancelReceiver = new BaseReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null & intent != null) {
                // Keys are collected before any are cancelled, and the toast appears even when
                // there was nothing to clear.
                for (String key : NotificationService.this.fetchActiveKeys()) {
                    NotificationService.this.cancelNotification(key);
                }

                Toast.makeText(context, context.getString(R.string.clear_notifications_success), Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        IntentFilter filter = new IntentFilter(listenerAction);
        // The receiver is live only while the listener is connected, so a clear broadcast sent
        // while the listener is unbound is dropped.
        this.cancelReceiver.register(this.getApplicationContext(), filter);
    }

    @Override
    public void onListenerDisconnected() {
        this.cancelReceiver.unregister(this.getApplicationContext());
        super.onListenerDisconnected();
    }
    public final List<String> fetchActiveKeys() {
        List<String> list = new ArrayList<>();
        for (StatusBarNotification notification : this.getActiveNotifications()) {
            String pk = notification.getPackageName();
            // Skips this app's own notifications, so the foreground notification of LockService
            // stays posted.
            if (!pk.equals(this.getPackageName())) {
                list.add(notification.getKey());
            }
        }

        return list;
    }

}
