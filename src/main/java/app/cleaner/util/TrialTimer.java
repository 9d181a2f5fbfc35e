/*
 * Stores a trial end time in AppPrefs, seven days from now, either unconditionally or only when no
 * end time is stored yet.
 */
package app.cleaner.util;

import android.content.Context;

import com.melnovio.cleaners.R;

public class TrialTimer {

    public static void initTrial(Context context, boolean setNewTrial) {
        String installedTimer = context.getResources().getString(R.string.com_melnovio_cleaner);
        String triallTimer = context.getResources().getString(R.string.trial_fb);
        String inAppDowload = context.getResources().getString(R.string.versionFB);

        if(setNewTrial) {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week; this is below the int limit, so
            // the int product does not overflow.
            AppPrefs.setLong(
                    AppPrefs.Key.TRIAL_TIMER,
                    System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000)
            );
        } else {
            // A stored value of 0 or less, including the default for a missing key, counts as no
            // trial set.
            if(AppPrefs.getLong(AppPrefs.Key.TRIAL_TIMER) <= 0)
                AppPrefs.setLong(
                        AppPrefs.Key.TRIAL_TIMER,
                        System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000)
                );
        }
    }
}
