/*
 * Shows an alert for an `AlarmMessage` in one of two ways. It first picks a floating activity for
 * the message. If the `isOemRestricted` check is false, it starts that activity right away, or
 * waits until `ScreenLockReceiver.screenOffFlow` reports the screen is on. If the check is true,
 * it posts a high-priority notification with custom `RemoteViews`, and the same activity intent
 * becomes the notification's full-screen intent. `additionalParam` travels as an extra on the
 * activity intent, and its `packageName` entry goes on the tap intent.
 */
package app.cleaner.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.melnovio.cleaners.R
import app.cleaner.util.permission.OverlayPermission
import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage
import com.melnovio.cleaners.ScreenLockReceiver
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader
import com.melnovio.cleaners.activity.notifications.FloatNotificationAppActivity
import com.melnovio.cleaners.activity.notifications.FloatNotificationBatteryActivity
import com.melnovio.cleaners.activity.notifications.FloatNotificationCommon
import com.melnovio.cleaners.activity.push.CleanPushActivity
import com.melnovio.cleaners.activity.settings.SettingsBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object NotificationHelper {

    fun showNotification(context: Context, msg: AlarmMessage, additionalParam: HashMap<String, String>) {
        // This value only decides the launch flags: when it is false, `CLEAR_TASK` is added so the
        // floating activity opens in a fresh task.
        val useClassicNotification = OverlayPermission.isBlocked(context)
        // This is true only on API 29+ with overlay drawing denied and at least one `OemCompat`
        // check returning false. It alone selects the notification branch over a direct activity
        // start.
        val isOemRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)
                && (!OemCompat.isRestricted() || !OemCompat.isRestricted(context))

        // `DELETE_APP` gets the app activity, and the two plug/unplug events share the battery
        // activity. Every other message, including the battery level ones, falls back to
        // `FloatNotificationCommon`.
        val pushActivity = when (msg) {
            AlarmMessage.DELETE_APP -> FloatNotificationAppActivity::class.java
            AlarmMessage.BATTERY_CONNECTED, AlarmMessage.BATTERY_DISCONNECTED -> FloatNotificationBatteryActivity::class.java
            else -> FloatNotificationCommon::class.java
        }

        // `NEW_TASK` is required because this is called with receiver or service contexts, which
        // Android refuses to start activities from without it.
        val intent = Intent(context, pushActivity).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (!useClassicNotification) {
                flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            putExtra("message", msg)
            putExtra("params", additionalParam)
        }

        // `FLAG_CANCEL_CURRENT` replaces any earlier matching `PendingIntent` with request code 3,
        // so the full-screen intent always carries this call's message and params. The settings
        // intents below reuse code 3 but target another component, so they do not collide.
        val pendingIntent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        if (!isOemRestricted) {
            // Comparing with `== true` treats anything but a known screen-off state as "on", so
            // the activity starts immediately in that case.
            if (ScreenLockReceiver.screenOffFlow.value == true) {
                // A fresh `Job` per call lets `cancel` stop only this waiting collector, not other
                // coroutines on `Dispatchers.Main`.
                val scopeContext = Dispatchers.Main + Job()

                // Wait until the screen is back on before showing the activity
                GlobalScope.launch(scopeContext) {
                    // Cancelling scopeContext after the first start stops collection, so the activity
                    // starts at most once per call.
                    ScreenLockReceiver.screenOffFlow.collect {
                        // Values of `true` (screen still off) are skipped; the first `false`
                        // triggers the launch.
                        if (!it) {
                            context.startActivity(intent)
                            scopeContext.cancel()
                        }
                    }
                }
            } else {
                // Any exception from `startActivity` is swallowed, so a refused launch shows
                // nothing and nothing is logged.
                try {
                    context.startActivity(intent)
                } catch (ex: Exception) {
                }
            }
        } else {
            // The tap target is `BatteryActivityStep1Loader` only for `BATTERY_CONNECTED`; every
            // other message opens `CleanPushActivity`. A missing `packageName` key puts a null
            // extra. `SINGLE_TOP` plus `CLEAR_TOP` reuse an existing instance instead of stacking
            // a new one.
            val contentIntentActivity = if (msg == AlarmMessage.BATTERY_CONNECTED) Intent(context, BatteryActivityStep1Loader::class.java) else Intent(context, CleanPushActivity::class.java)
            contentIntentActivity.apply {
                putExtra("packageName", additionalParam["packageName"])
                putExtra("type", msg.name)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // Using the message ordinal as request code gives each message kind its own
            // `PendingIntent`, and `FLAG_UPDATE_CURRENT` overwrites its extras. For example, two
            // `DELETE_APP` alerts share one intent holding the latest `packageName`.
            val contentPendingIntent = PendingIntent.getActivity(context, msg.ordinal, contentIntentActivity, PendingIntent.FLAG_UPDATE_CURRENT)
            // `DELETE_APP` uses its own layout with only the title text. The battery branch and
            // the fallback branch are identical: title and message joined by a newline, button
            // text, and a settings shortcut.
            val remoteViews = when (msg) {
                AlarmMessage.DELETE_APP -> {
                    RemoteViews(context.packageName, R.layout.notification_delete_app).apply {
                        setTextViewText(R.id.title, context.getString(msg.titleRes()).plus("\n").plus(context.getString(msg.messageRes())))
                    }
                }

                AlarmMessage.BATTERY_CONNECTED, AlarmMessage.BATTERY_DISCONNECTED -> {
                    RemoteViews(context.packageName, R.layout.notification_common).apply {
                        setTextViewText(R.id.title, context.getString(msg.titleRes()).plus("\n").plus(context.getString(msg.messageRes())))
                        setTextViewText(R.id.button, context.getString(msg.buttonText))

                        setOnClickPendingIntent(R.id.settings, PendingIntent.getActivity(context, 3, Intent(context, SettingsBaseActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT))
                    }
                }

                else -> {
                    RemoteViews(context.packageName, R.layout.notification_common).apply {
                        setTextViewText(R.id.title, context.getString(msg.titleRes()).plus("\n").plus(context.getString(msg.messageRes())))
                        setTextViewText(R.id.button, context.getString(msg.buttonText))

                        setOnClickPendingIntent(R.id.settings, PendingIntent.getActivity(context, 3, Intent(context, SettingsBaseActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT))
                    }
                }
            }

            // These are applied after the `when` to whichever layout was chosen, so every layout
            // above needs views with the `icon` and `button` ids.
            remoteViews.setImageViewResource(R.id.icon, msg.iconRes())
            remoteViews.setOnClickPendingIntent(R.id.button, contentPendingIntent)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26. Creating one with an existing id on every post does
            // not reset its settings, and from then on the channel, not the builder's priority,
            // lights or vibration, governs how the alert behaves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                val name = context.resources.getString(R.string.app_name)
                val mChannel = NotificationChannel(PushPolicy.CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH).apply {
                    // Configure the notification channel.
                    enableVibration(true)
                    lightColor = Color.GREEN
                    // The pattern alternates off and on durations in milliseconds, starting with a
                    // 100 ms wait before the first vibration.
                    vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                }

                notificationManager.createNotificationChannel(mChannel)
            }

            // The expanded and heads-up views both use `remoteViews`. The big-text style repeats
            // the title rather than the message. Tapping fires `contentPendingIntent`, while the
            // full-screen intent may launch the floating activity directly.
            val builder = NotificationCompat.Builder(context, PushPolicy.CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_notification_large))
                .setLights(Color.RED, 300, 300)
                .setChannelId(PushPolicy.CHANNEL_ID)
                .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
                .setContentTitle(context.getString(msg.titleRes()))
                .setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(msg.titleRes())))
                .setContentText(context.getString(msg.messageRes()))
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(contentPendingIntent)
                .setAutoCancel(true)
                .setCustomBigContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)

            // The id is derived from the message, so a repeat of the same message kind replaces
            // the earlier notification instead of adding another.
            notificationManager.notify(msg.notificationId(), builder.build())
        }
    }
}
