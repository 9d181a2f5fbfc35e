/*
 * Answers whether overlays are blocked in one call, testing the version first so canDrawOverlays,
 * an API 23 method, never runs on older systems.
 */
package app.cleaner.util.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The "display over other apps" permission.
 */
public class OverlayPermission {

    /**
     * True when the app may not draw overlays. Before API 23 there is no runtime grant, so it is
     * never blocked there.
     */
    public static boolean isBlocked(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }
}
