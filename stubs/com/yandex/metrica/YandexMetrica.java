// Stand-in for Yandex AppMetrica (com.yandex.metrica.YandexMetrica): no key check and no server;
// every report is logged locally.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Event, revenue and crash reporting, written to the log under the tag "AppMetrica".
 */
public class YandexMetrica {

    private static final String TAG = "AppMetrica";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate");
    }

    /**
     * Empty here; AppMetrica tracks sessions from the activity lifecycle.
     */
    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, eventName + " " + attributes);
    }

    public static void reportRevenue(Revenue revenue) {
        Log.i(TAG, "revenue " + revenue);
    }

    public static void reportUnhandledException(Throwable exception) {
        Log.e(TAG, "unhandled exception", exception);
    }
}
