/*
 * Tracks how often the app was opened in private shared preferences and decides from that count
 * which ad dialog to show. recordOpen increments the count until the closed flag is set;
 * checkVipPrompt compares the count loaded at construction with the openAfter threshold, and
 * lockVip sets the flag and resets the count.
 */
package app.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ad.DialogLauncher;

public class VipController {
    public AppCompatActivity activity;
    public boolean closed;
    public SharedPreferences prefs;
    public int openCount = 0;

    /**
     * Reads the flag and the count once. Later changes from recordOpen are not reflected in these
     * fields; lockVip also sets closed.
     */
    public VipController(AppCompatActivity activity) {
        this.activity = activity;
        initPrefs();
        closed = prefs.getBoolean("close", false);
        openCount = prefs.getInt("opened", 0);
    }

    public static VipController create(AppCompatActivity activity) {
        return new VipController(activity);
    }

    public final void initPrefs() {
        prefs = activity.getSharedPreferences("VipControllerData", Context.MODE_PRIVATE);
    }

    /**
     * With the default threshold of 5, a count of at least 5 locks and shows the dialog with true;
     * once closed, every call shows it with false, and below the threshold nothing is shown.
     */
    public void checkVipPrompt() {
        if (!closed && openCount >= prefs.getInt("openAfter", 5)) {
            lockVip();
            DialogLauncher.showAd(activity, true);
        } else if (closed) {
            DialogLauncher.showAd(activity, false);
        }
    }

    public static void recordOpen(Context context) {
        SharedPreferences aprefs = context.getSharedPreferences("VipControllerData", Context.MODE_PRIVATE);
        if (!aprefs.getBoolean("close", false)) {
            int  openCount = aprefs.getInt("opened", 0) + 1;
            aprefs.edit().putInt("opened", openCount).apply();
        }
    }

    public final void lockVip() {
        closed = true;
        prefs.edit().putInt("opened", 0).apply();
        prefs.edit().putBoolean("close", true).apply();
    }

    // sets how many recorded opens are needed before the prompt is shown
    public VipController setOpenAfter(int reqOpenCount) {
        prefs.edit().putInt("openAfter", reqOpenCount).apply();
        return this;
    }
}
