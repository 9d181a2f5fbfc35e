/*
 * Gates pushes on two stored switches and builds the plain notification itself. The per-push
 * switch lives in the default preferences under the push's key, while the overlay-path switch is a
 * single AppPrefs flag. Posting makes sure the channel exists on Android O and later first, so
 * show needs no setup call beforehand.
 */
package app.cleaner.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.push.CleanPushActivity;

import java.util.HashMap;

/**
 * Decides which pushes may be shown and shows the plain ones, as opposed to NotificationHelper's
 * overlay and custom-view notifications. Both post on CHANNEL_ID.
 */
public class PushPolicy {

    /**
     * A channel's importance and vibration are fixed once it is created, so changed defaults below
     * only reach users under a new id.
     */
    public static final String CHANNEL_ID = "CLEANER_PUSH";

    /**
     * The user's row for this push on the notifications screen. CheckBoxSetting stores it in the
     * default SharedPreferences under the push key, and an unset row counts as on.
     */
    public static boolean isAllowed(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Whether a push of the given kind goes through NotificationHelper's overlay-style path. Every
     * kind follows the one IS_ALLOW_FLOAT_NOTIFICATIONS_APP choice, on when unset, as PackRcv
     * reads it.
     */
    public static boolean isEnabled(Context context, int pushKind) {
        // pushKind is not read; every kind gets the same answer from the one stored flag.
        AppPrefs.init(context);
        return AppPrefs.getBoolean(AppPrefs.Key.IS_ALLOW_FLOAT_NOTIFICATIONS_APP, true);
    }

    /**
     * Posts a plain notification for the message. A tap opens CleanPushActivity with the message
     * name as "type" and the "packageName" param. A repeated message replaces its earlier
     * notification.
     */
    public static void show(Context context, AlarmMessage msg, HashMap<String, String> params) {
        Intent intent = new Intent(context, CleanPushActivity.class);
        intent.putExtra("type", msg.name());
        // A params map without packageName puts a null extra; AlarmBroadcastReceiver passes an
        // empty map, so its pushes carry null here.
        intent.putExtra("packageName", params.get("packageName"));
        // NEW_TASK lets a receiver or other non-activity context start the screen; CLEAR_TOP with
        // SINGLE_TOP reuses a CleanPushActivity already on top instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One PendingIntent per message type; the newest extras replace older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, msg.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same channel settings as NotificationHelper, whichever of the two creates it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel leaves an existing channel's user settings as they are, so
            // running this on every show does not reset them.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            // Values alternate off and on durations in milliseconds, starting with a 100 ms pause.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }

        // PRIORITY_HIGH only takes effect below Android O; from O the channel's importance
        // decides.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(context.getString(msg.titleRes()))
                .setContentText(context.getString(msg.messageRes()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Ids come from the enum, so each of the battery pushes, with ids 108 to 112, replaces
        // only its own earlier notification.
        notificationManager.notify(msg.notificationId(), builder.build());
    }
}
