// Stand-in for the AppLovin SDK utilities (com.applovin.impl.sdk.utils.Utils).
package com.applovin.impl.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDK helpers used by the mediation debugger.
 */
public class Utils {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isPubInDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
