/*
 * On each alarm the receiver reads a rotating index from GENERIC_PREFERENCES, walks the periodic
 * list from there, and hands the first push whose notification-screen switch is on to
 * NotificationHelper, saving the index just past it. It then has SplashActivity set the next alarm
 * an hour on. AlarmMessage is the catalogue of every push: PushPolicy reads its texts, key and id,
 * and fromName turns a stored constant name back into one.
 */
package com.melnovio.cleaners;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melnovio.cleaners.activity.SplashActivity;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.NotificationHelper;
import app.cleaner.util.PushPolicy;

import java.util.HashMap;

/**
 * Receives the hourly alarm that SplashActivity sets. A non-VIP user gets the next periodic push
 * the notification settings allow, and the next alarm is set the same way.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * The pushes taken in turn by the hourly alarm.
     */
    public static final AlarmMessage[] PERIODIC = {
            AlarmMessage.CPU, AlarmMessage.SPEED_LOW, AlarmMessage.FREE_SPACE,
            AlarmMessage.SCAN_VIRUS, AlarmMessage.BATTERY
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPrefs.init(context);
        if (AppPrefs.isVip()) {
            // Returning here also skips the rescheduling at the end, so for a VIP user no further
            // alarm is set from this receiver.
            return;
        }
        // The position of the next periodic push lives beside the other generic preferences. A
        // push the user switched off is passed over; when all are off, nothing is shown.
        SharedPreferences preference = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to 0, the CPU push, when nothing was saved.
        int position = preference.getInt("ALARM_PUSH_POSITION", 0);
        for (int i = 0; i < PERIODIC.length; i++) {
            // Example: with position 3 and SCAN_VIRUS switched off, i = 0 takes SCAN_VIRUS and
            // skips it, i = 1 takes (3 + 1) % 5 = 4, BATTERY, which is shown.
            AlarmMessage message = PERIODIC[(position + i) % PERIODIC.length];
            if (PushPolicy.isAllowed(context, message.getKey())) {
                // Saves one past the push shown, here (3 + 1 + 1) % 5 = 0, not one past the old
                // position, so a skipped push is not tried first next time.
                preference.edit().putInt("ALARM_PUSH_POSITION", (position + i + 1) % PERIODIC.length).apply();
                NotificationHelper.INSTANCE.showNotification(context, message, new HashMap<>());
                // At most one push per alarm.
                break;
            }
        }
        // Runs whether or not a push was shown, so with every switch off the hourly chain still
        // continues.
        SplashActivity.startAlarmBroadcastReceiver(context, AlarmManager.INTERVAL_HOUR);
    }

    /**
     * Every push the app shows. Each carries its title, message and button texts, its icon, the
     * preference key of its row on the notifications screen, and its notification id.
     */
    public enum AlarmMessage {
        CPU(R.string.cpu_cooler_title, R.string.CPU_POP_STATUS_HIGH, R.string.BUTTON_CM, R.drawable.ic_clean_history, "push_cpu", 101),
        SPEED_LOW(R.string.title_speed_booster, R.string.SPEED_POP_STATUS_LOW, R.string.BUTTON_CM, R.drawable.ic_searching_virus, "push_speed_low", 102),
        FREE_SPACE(R.string.title_cleaner, R.string.MEM_POP_STATUS_LOW, R.string.BTN_MEM_BOOST, R.drawable.ic_car_mem_boost, "push_free_space", 103),
        SCAN_VIRUS(R.string.security_title, R.string.CN_SCAN_VIRUS, R.string.N_SETTINGS_DO_SCAN_VIRUS, R.drawable.ic_l_secure, "push_scan_virus", 104),
        /**
         * BATTERY and every BATTERY_* constant share the key push_battery, so one switch on the
         * notifications screen governs all six.
         */
        BATTERY(R.string.float_notification_title, R.string.POWER_POP_STATUS_FULL_CHARGE, R.string.BUTTON_CM, R.drawable.ic_mouse_power_saving, "push_battery", 105),
        /**
         * DELETE_APP and CHECK_APP are not in PERIODIC, so the hourly alarm never picks them.
         */
        DELETE_APP(R.string.title_cleaner, R.string.JUNK_ADVICE_SUBTITLE, R.string.JUNK_ADVICE_BUTTON, R.drawable.ic_junk_advice, "push_delete_app", 106),
        CHECK_APP(R.string.security_title, R.string.CN_SCAN_VIRUS, R.string.ADBLOCK_BANNER_BUTTON, R.drawable.ic_l_secure, "push_check_app", 107),
        BATTERY_CONNECTED(R.string.float_notification_title, R.string.push_battery_connected, R.string.float_notification_button, R.drawable.ic_battery_icon, "push_battery", 108),
        BATTERY_DISCONNECTED(R.string.float_notification_title, R.string.push_battery_disconnected, R.string.float_notification_button, R.drawable.ic_battery_icon, "push_battery", 109),
        BATTERY_CRITICAL(R.string.float_notification_title, R.string.push_battery_critical, R.string.float_notification_button, R.drawable.ic_battery_icon, "push_battery", 110),
        BATTERY_HALF(R.string.float_notification_title, R.string.push_battery_half, R.string.float_notification_button, R.drawable.ic_battery_icon, "push_battery", 111),
        BATTERY_FULL(R.string.float_notification_title, R.string.POWER_POP_STATUS_FULL_CHARGE, R.string.float_notification_button, R.drawable.ic_battery_icon, "push_battery", 112);

        private final int titleRes;
        private final int messageRes;
        private final int buttonText;
        private final int iconRes;
        private final String key;
        /**
         * Ids 101 to 112 are distinct, so each push replaces only its own earlier notification.
         */
        private final int notificationId;

        AlarmMessage(int titleRes, int messageRes, int buttonText, int iconRes, String key, int notificationId) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.buttonText = buttonText;
            this.iconRes = iconRes;
            this.key = key;
            this.notificationId = notificationId;
        }

        public int titleRes() {
            return titleRes;
        }

        public int messageRes() {
            return messageRes;
        }

        public int getButtonText() {
            return buttonText;
        }

        public int iconRes() {
            return iconRes;
        }

        public String getKey() {
            return key;
        }

        public int notificationId() {
            return notificationId;
        }

        /**
         * Exact, case-sensitive match on the constant name; unknown or null input returns null.
         */
        public static AlarmMessage fromName(String name) {
            // values() copies the array on each call and the scan is linear over the twelve
            // constants; unlike valueOf it never throws.
            for (AlarmMessage value : values()) {
                if (value.name().equals(name)) return value;
            }
            return null;
        }
    }
}
