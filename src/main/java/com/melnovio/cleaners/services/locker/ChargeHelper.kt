/*
 * Registers three battery broadcast receivers on a `LockService` and records them by action so
 * they can all be unregistered together. Plugging in and unplugging each raise one fixed message.
 * Battery-level changes raise a message for low, half or full capacity, at most once per 30
 * minutes, with the last time kept in the "BatteryStorage" preferences. Every path asks
 * `PushPolicy.isEnabled(context, 7)` whether to use `NotificationHelper` or `PushPolicy.show`,
 * then logs the choice to `Analytics`.
 */
package com.melnovio.cleaners.services.locker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import app.cleaner.util.Analytics
import app.cleaner.util.AppPrefs
import app.cleaner.util.NotificationHelper
import app.cleaner.util.PushPolicy
import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object ChargeHelper {

    /**
     * Keyed by broadcast action, so registering again overwrites the same three keys and the map
     * never holds more than three receivers.
     */
    private val receivers: ConcurrentHashMap<String, BroadcastReceiver> = ConcurrentHashMap()

    private val powerConnectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Called on every broadcast so `AppPrefs` is set up before `PushPolicy` is consulted,
            // even when the process has just started.
            AppPrefs.init(context)

            val needsClassicNotification = PushPolicy.isEnabled(context, 7)
            if (needsClassicNotification) {
                NotificationHelper.showNotification(context, AlarmMessage.BATTERY_CONNECTED, hashMapOf())
            } else {
                PushPolicy.show(context, AlarmMessage.BATTERY_CONNECTED, hashMapOf())
            }

            // `is_classic` is logged as the negation, so it is true when the `PushPolicy.show`
            // path ran.
            Analytics.logEvent("BATTERY_RECEIVER", mapOf("pushType" to "connected", "is_classic" to !needsClassicNotification))
        }
    }

    private val powerDisconnectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            AppPrefs.init(context)

            val needsClassicNotification = PushPolicy.isEnabled(context, 7)
            if (needsClassicNotification) {
                NotificationHelper.showNotification(context, AlarmMessage.BATTERY_DISCONNECTED, hashMapOf())
            } else {
                PushPolicy.show(context, AlarmMessage.BATTERY_DISCONNECTED, hashMapOf())
            }
            Analytics.logEvent("BATTERY_RECEIVER", mapOf("pushType" to "disconnected", "is_classic" to !needsClassicNotification))
        }
    }

    private val batteryChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // `BatteryManager.getIntProperty` exists only from API 21. Returning early here also
            // skips the analytics event at the end.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }

            val preferences = context.getSharedPreferences("BatteryStorage", Context.MODE_PRIVATE)
            // A stored 0 (the default) means no battery-level message has ever been shown, which
            // the check below treats as the window having passed.
            val lastNotificationTime = preferences.getLong("time", 0)
            // Battery notifications are shown at most once every 30 minutes
            val isTimeoutPassed = lastNotificationTime == 0L || System.currentTimeMillis() >= lastNotificationTime + TimeUnit.MINUTES.toMillis(30)

            // This is read even when throttled, because the analytics event logged at the end
            // reports it.
            val isNotificationPassed = PushPolicy.isEnabled(context, 7)

            // For example, if the last message was stored at t ms, broadcasts before t + 1,800,000
            // ms skip straight to the analytics log.
            if (isTimeoutPassed) {
                var notificationShowed = false

                val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                AppPrefs.init(context)

                // The first matching branch wins, so 0–30 gives `BATTERY_CRITICAL` (30 included),
                // 31–50 gives `BATTERY_HALF`, and exactly 100 gives `BATTERY_FULL`. Values 51–99
                // match nothing and show no message.
                when (bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)) {
                    in 0..30 -> {
                        notificationShowed = true

                        if (isNotificationPassed) {
                            NotificationHelper.showNotification(context, AlarmMessage.BATTERY_CRITICAL, hashMapOf())
                        } else {
                            PushPolicy.show(context, AlarmMessage.BATTERY_CRITICAL, hashMapOf())
                        }
                    }

                    in 30..50 -> {
                        notificationShowed = true

                        if (isNotificationPassed) {
                            NotificationHelper.showNotification(context, AlarmMessage.BATTERY_HALF, hashMapOf())
                        } else {
                            PushPolicy.show(context, AlarmMessage.BATTERY_HALF, hashMapOf())
                        }
                    }

                    100 -> {
                        notificationShowed = true

                        if (isNotificationPassed) {
                            NotificationHelper.showNotification(context, AlarmMessage.BATTERY_FULL, hashMapOf())
                        } else {
                            PushPolicy.show(context, AlarmMessage.BATTERY_FULL, hashMapOf())
                        }
                    }
                }

                // The timestamp is stored only when a message was sent, so a reading of, say, 75%
                // does not restart the 30-minute window.
                if (notificationShowed) {
                    val editor = preferences.edit()
                    editor.putLong("time", System.currentTimeMillis())
                    editor.apply()
                }
            }

            // This is logged for every battery-changed broadcast on API 21+, whether or not a
            // message was throttled or shown.
            Analytics.logEvent("BATTERY_RECEIVER", mapOf("pushType" to "charge", "is_classic" to !isNotificationPassed))
        }
    }

    fun registerReceivers(service: LockService) {
        service.registerReceiver(powerConnectedReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED))
        receivers[Intent.ACTION_POWER_CONNECTED] = powerConnectedReceiver

        service.registerReceiver(powerDisconnectedReceiver, IntentFilter(Intent.ACTION_POWER_DISCONNECTED))
        receivers[Intent.ACTION_POWER_DISCONNECTED] = powerDisconnectedReceiver

        // `ACTION_BATTERY_CHANGED` is a sticky broadcast, so registering delivers the current
        // battery state at once and `onReceive` runs immediately.
        service.registerReceiver(batteryChangedReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        receivers[Intent.ACTION_BATTERY_CHANGED] = batteryChangedReceiver
    }

    fun unregisterReceivers(service: LockService) {
        // An exception from any `unregisterReceiver` call is swallowed and skips `clear()`, so the
        // entries remain in the map.
        try {
            receivers.forEach {
                service.unregisterReceiver(it.value)
            }
            receivers.clear()
        } catch (ignore: Throwable) {
        }
    }
}
