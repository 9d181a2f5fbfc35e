/*
 * Reads back the referrer values from the private GENERIC_PREFERENCES file, either both into a
 * fresh holder with null for absent keys or the URL alone with an empty-string fallback.
 */
package app.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The install referrer that SplashActivity.init resolves and writes to GENERIC_PREFERENCES:
 * CLICK_ID (always, once resolved) and REF_URL (only when the referrer service answered).
 */
public class ReferrerStore {

    /**
     * A plain holder: load builds a new one on each call and nothing writes it back, so changing
     * its fields alters no stored value.
     */
    public static class ReferrerData {
        public String clickId;
        public String referrerUrl;

        public String getClickId() {
            return clickId;
        }

        public void setClickId(String clickId) {
            this.clickId = clickId;
        }

        /**
         * Returns referrerUrl, the field setReferrerUrl writes.
         */
        public String getReferrer() {
            return referrerUrl;
        }

        public void setReferrerUrl(String referrerUrl) {
            this.referrerUrl = referrerUrl;
        }
    }

    /**
     * Both values are null until SplashActivity has stored them.
     */
    public static ReferrerData load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        ReferrerData data = new ReferrerData();
        data.setClickId(prefs.getString("CLICK_ID", null));
        data.setReferrerUrl(prefs.getString("REF_URL", null));
        return data;
    }

    /**
     * The stored referrer URL, or "" when none was stored.
     */
    public static String readReferrer(Context context) {
        return context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).getString("REF_URL", "");
    }
}
