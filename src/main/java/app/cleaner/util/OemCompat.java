/*
 * Pairs a manufacturer test with a reading of app op 10021 for this app's own uid and package,
 * taken through a hidden AppOpsManager method found by reflection.
 */
package app.cleaner.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Xiaomi's MIUI adds its own switch for starting activities from the background (app-op 10021).
 * NotificationHelper starts its overlay screen directly only when both checks here are true, and
 * otherwise falls back to a heads-up notification.
 */
public class OemCompat {

    /**
     * True on a Xiaomi device, where the MIUI background-start switch exists.
     */
    public static boolean isRestricted() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the MIUI background-start switch is on for this app. The op is hidden API, so any
     * failure to read it counts as off.
     */
    public static boolean isRestricted(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by name on every call since checkOpNoThrow(int, int, String) is not public
            // SDK; a missing method throws NoSuchMethodException into the catch.
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // invoke returns a boxed Integer that the cast unboxes; every mode other than
            // MODE_ALLOWED, such as ignored or default, gives false.
            return (int) checkOp.invoke(ops, 10021, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }
}
