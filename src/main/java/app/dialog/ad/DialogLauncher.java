/*
 * Rate-limits promotional popups through a timestamp stored in the "AD_DB" preferences and, when
 * allowed, picks one of four dialogs.
 */
package app.dialog.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.dialog.AdvertDialog;
import app.dialog.NightThemeDialog;
import app.dialog.SupportDialog;
import app.dialog.VipDialog;

public class DialogLauncher {

    public static void showAd(Context context, boolean onlyVip) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AD_DB", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // With no stored value the default equals now, which is not later than now, so the first
        // call is allowed.
        long expiredTime = sharedPreferences.getLong("time", currentTime);

        // Nothing is shown until the stored time has passed
        if (expiredTime > currentTime) return;

        // Stored before choosing, so the next wait starts even if showing fails: 900 × 24 × 60 ×
        // 60 = 77,760,000 ms, about 21.6 hours.
        sharedPreferences.edit().putLong("time", currentTime + 900L * 24L * 60L * 60L).apply();
        if (onlyVip | Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            VipDialog.show(context);
            return;
        }
        // r lies in [0, 100): r = 60 falls to AdvertDialog, and the last branch catches everything
        // above 75.
        double r = Math.random() * 100;
        if (r <= 25) {
            VipDialog.show(context);
        } else if (r <= 50) {
            NightThemeDialog.show(context);
        } else if (r <= 75) {
            new AdvertDialog(context).show();
        } else if (r <= 100) {
            new SupportDialog(context).show();
        }
    }
}
