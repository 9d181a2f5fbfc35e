/*
 * Stores, in the given preferences, an enabled flag and the time it was last turned on; disable
 * clears only the flag and leaves the time in place.
 */
package app.cleaner.util;

import android.content.SharedPreferences;

public class ActivationStore {

    public SharedPreferences prefs;

    public ActivationStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void markEnabled() {
        prefs.edit().putLong("lastEnable", System.currentTimeMillis()).apply();
        prefs.edit().putBoolean("can", true).apply();
    }

    public long getEnabledSince() {
        // If no time has been stored, this returns the current time, so the time since enabling
        // reads as zero.
        return prefs.getLong("lastEnable", System.currentTimeMillis());
    }

    public void disable() {
        prefs.edit().putBoolean("can", false).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("can", false);
    }
}
