// Stand-in for the AppMetrica push log (com.yandex.metrica.push.common.utils.PLog): writes to
// android.util.Log.
package com.yandex.metrica.push.common.utils;

import android.util.Log;

/**
 * Log of the AppMetrica push service, under the tag "AppMetricaPush".
 */
public class PLog {

    private static final String TAG = "AppMetricaPush";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
