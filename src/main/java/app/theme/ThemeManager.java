/*
 * Switches the app between a light and a black theme based on one boolean preference, black_theme,
 * and picks layouts and values to match it. applySavedTheme must run first: it loads the default
 * shared preferences into the singleton and sets the night mode. The other methods read prefs and
 * throw a NullPointerException if it has not run. recordThemeState and recreateIfThemeChanged work
 * as a pair keyed by a caller string, restarting an activity whose recorded theme no longer
 * matches the current one.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashMap;

public class ThemeManager {
    /**
     * Single shared instance, so prefs and snapshots are common to every caller.
     */
    public static final ThemeManager instance = new ThemeManager();

    public SharedPreferences prefs;
    /**
     * Theme in use for each caller key, true meaning black.
     */
    public HashMap<String, Boolean> themeSnapshots = new HashMap<>();

    public void applySavedTheme(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A missing key counts as the light theme.
        if (prefs.getBoolean("black_theme", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public boolean isBlackTheme() {
        return prefs.getBoolean("black_theme", false);
    }

    /**
     * The night mode changes at once, while the preference is written asynchronously through
     * apply.
     */
    public void disableBlackTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        prefs.edit().putBoolean("black_theme", false).apply();
    }

    public View inflateForTheme(Context context, @LayoutRes int lightResId, @LayoutRes int blackResId) {
        if (isBlackTheme()) {
            // With no parent, the root element's layout attributes are not applied, so the caller
            // attaches the view itself.
            return LayoutInflater.from(context).inflate(blackResId, null, false);
        }
        return LayoutInflater.from(context).inflate(lightResId, null, false);
    }

    public int pickForTheme(int lightValue, int darkValue) {
        if (isBlackTheme()) {
            return darkValue;
        }
        return lightValue;
    }

    public void setContentViewForTheme(Activity activity, @LayoutRes int lightResId, @LayoutRes int blackResId) {
        if (isBlackTheme()) {
            activity.setContentView(blackResId);
        } else {
            activity.setContentView(lightResId);
        }
    }

    // Remembers the theme in use under the given key
    public void recordThemeState(String key) {
        themeSnapshots.put(key, isBlackTheme());
    }

    // Restarts the activity when the theme differs from the one recorded under the key
    public void recreateIfThemeChanged(Activity activity, String key) {
        Boolean prev = themeSnapshots.get(key);
        // Without a recorded state for the key nothing happens.
        if (prev == null) {
            return;
        }
        boolean isBlack = isBlackTheme();
        // Compares the string forms; for example a recorded false and a current black theme give
        // "false" against "true", so the activity is finished and started again with its own
        // intent.
        if (!prev.toString().equals(Boolean.toString(isBlack))) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
