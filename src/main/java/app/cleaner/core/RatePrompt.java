/*
 * Shows the rate dialog once, after enough app starts, using the RatePromptData preferences.
 * recordOpen adds one to the opened count on each start, and an instance reads the count and the
 * close flag when it is constructed. checkRatePrompt compares that count with the openAfter
 * threshold, then sets close and resets the count, so neither counting nor showing happens again.
 */
package app.cleaner.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovio.cleaners.RateDialog;

/**
 * Twin of VipController for the rate dialog: app starts are counted, and once they reach the
 * threshold the dialog is shown a single time.
 */
public class RatePrompt {
    public AppCompatActivity activity;
    public boolean closed;
    public SharedPreferences prefs;
    public int openCount = 0;

    /**
     * Reads the flag and the count once, like VipController.
     */
    public RatePrompt(AppCompatActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("RatePromptData", Context.MODE_PRIVATE);
        closed = prefs.getBoolean("close", false);
        openCount = prefs.getInt("opened", 0);
    }

    public static RatePrompt create(AppCompatActivity activity) {
        return new RatePrompt(activity);
    }

    /**
     * Once the recorded opens reach the threshold (default 5) the prompt locks and shows
     * RateDialog. After that it never shows again.
     */
    public void checkRatePrompt() {
        // Example with no openAfter stored: an opened count of 5 gives 5 >= 5 and shows the
        // dialog, while 4 does not. The threshold is read from prefs at check time, but the count
        // is the one read in the constructor.
        if (!closed && openCount >= prefs.getInt("openAfter", 5)) {
            // The lock is stored before the dialog is shown, so the prompt counts as done from
            // then on.
            prefs.edit().putInt("opened", 0).putBoolean("close", true).apply();
            closed = true;
            RateDialog.newInstance().show(activity.getSupportFragmentManager(), "RateDialog");
        }
    }

    /**
     * Counts one app start; counting stops once the prompt has been shown.
     */
    public static void recordOpen(Context context) {
        SharedPreferences aprefs = context.getSharedPreferences("RatePromptData", Context.MODE_PRIVATE);
        if (!aprefs.getBoolean("close", false)) {
            aprefs.edit().putInt("opened", aprefs.getInt("opened", 0) + 1).apply();
        }
    }

    // sets how many recorded opens are needed before the prompt is shown
    public RatePrompt setOpenAfter(int reqOpenCount) {
        // apply updates the in-memory preferences at once, so a chained checkRatePrompt already
        // uses the new threshold.
        prefs.edit().putInt("openAfter", reqOpenCount).apply();
        return this;
    }
}
