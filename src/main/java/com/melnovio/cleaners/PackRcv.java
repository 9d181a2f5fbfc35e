/*
 * Handles package-added and package-fully-removed broadcasts. For users without VIP, and only when
 * the push policy allows the matching message type, it shows a notification carrying the affected
 * package name. Installs also increase a persistent install counter. For removals, a preference
 * decides whether NotificationHelper or the push-policy route shows the notification. Each path
 * logs an analytics event first.
 */
package com.melnovio.cleaners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.cleaner.util.Analytics;
import app.cleaner.util.AppPrefs;
import app.cleaner.util.NotificationHelper;
import app.cleaner.util.PushPolicy;

import java.util.HashMap;

public class PackRcv extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // AppPrefs is initialized here because isVip and getBoolean below read from it.
        AppPrefs.init(context);
        Log.i("123", "onReceivePkg "+intent.getAction());
        if (intent == null || AppPrefs.isVip()) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            boolean isAllowed = PushPolicy.isAllowed(context, AlarmBroadcastReceiver.AlarmMessage.CHECK_APP.getKey());
            if (isAllowed) {
                Uri data = intent.getData();

                // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is
                // the package name; it is null when the intent has no data.
                String pkgName = data != null ? data.getSchemeSpecificPart() : null;

                SharedPreferences preference = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);


                // The counter defaults to 0, so the first install recorded stores 1.
                long installCount = preference.getLong("INSTALL_COUNT_APP", 0)  + 1;
                preference.edit().putLong("INSTALL_COUNT_APP", installCount).apply();

                HashMap<String, String> map = new HashMap<>();
                map.put("packageName", pkgName);

                Analytics.logEvent("INSTALL_RECEIVER");
                PushPolicy.show(context, AlarmBroadcastReceiver.AlarmMessage.CHECK_APP, map);

            }
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            boolean isAllowed = PushPolicy.isAllowed(context, AlarmBroadcastReceiver.AlarmMessage.DELETE_APP.getKey());
            if (isAllowed) {
                // An unset preference counts as true and selects the classic notification.
                boolean classicNotification = AppPrefs.getBoolean(AppPrefs.Key.IS_ALLOW_FLOAT_NOTIFICATIONS_APP, true);

                Uri data = intent.getData();

                String pkgName = data != null ? data.getSchemeSpecificPart() : null;

                HashMap<String, String> map = new HashMap<>();
                map.put("packageName", pkgName);

                HashMap<String, Object> eventMap = new HashMap<>();
                // The logged value is the negation of the preference, so "true" is logged when the
                // push-policy route is taken below.
                eventMap.put("is_classic", String.valueOf(!classicNotification));
                Analytics.logEvent("DELETE_RECEIVER", eventMap);
                if (classicNotification) {
                    NotificationHelper.INSTANCE.showNotification(context, AlarmBroadcastReceiver.AlarmMessage.DELETE_APP, map);
                } else {
                    PushPolicy.show(context, AlarmBroadcastReceiver.AlarmMessage.DELETE_APP, map);
                }
            }
        }
    }
}
