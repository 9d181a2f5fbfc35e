/*
 * Gathers the work of each app start behind one static call; its only step passes the context on
 * to RatePrompt.recordOpen.
 */
package app.cleaner.util;

import android.content.Context;

import app.cleaner.core.RatePrompt;

/**
 * Work done once per app start from MyApplication.onCreate.
 */
public class AppInitializer {

    /**
     * Counts this start towards the rate prompt, as VipController.recordOpen does for the VIP
     * prompt.
     */
    public static void init(Context context) {
        RatePrompt.recordOpen(context);
    }
}
