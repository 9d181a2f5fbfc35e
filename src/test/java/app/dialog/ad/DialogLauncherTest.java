/*
 * Uses one Robolectric activity per test to check DialogLauncher's once-per-period gate, which is
 * kept in the AD_DB preferences. It also checks that each promo dialog's button starts
 * PremiumActivity tagged with the dialog it came from.
 */
package app.dialog.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.AdvertDialog;
import app.dialog.NightThemeDialog;
import app.dialog.SupportDialog;
import app.dialog.VipDialog;

/** The VIP promo: one dialog per period, and each of the four dialogs leads to PremiumActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogLauncherTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsOneDialogPerPeriod() {
        long before = System.currentTimeMillis();
        DialogLauncher.showAd(activity, false);
        // Even with its flag true, the second call adds no dialog.
        DialogLauncher.showAd(activity, true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        long next = activity.getSharedPreferences("AD_DB", 0).getLong("time", 0);
        // The next allowed time is before + 900 × 24 × 60 × 60 = before + 77,760,000 ms, and it
        // may differ by up to 1000 ms to cover the time the call took.
        assertEquals(before + 900L * 24 * 60 * 60, next, 1000);
    }

    @Test
    public void everyPromoDialogOpensPremium() {
        Runnable[] dialogs = {
                () -> VipDialog.show(activity), () -> NightThemeDialog.show(activity),
                () -> new AdvertDialog(activity).show(), () -> new SupportDialog(activity).show()};
        int[] buttons = {R.id.btn_vip_upgrade, R.id.btn_night_theme_upgrade, R.id.btn_advert_ok, R.id.btn_support_ok};
        // The extras are compared as written, one per dialog, in the same order as dialogs and
        // buttons.
        String[] from = {"VipDialog", "NightThemeDialog", "AdvertingDialog", "SupportDialog"};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            // Each read takes the intent off Robolectric's queue, so every pass sees only the
            // activity its own click started.
            Intent premium = shadowOf(activity).getNextStartedActivity();
            assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
            assertEquals(from[i], premium.getStringExtra("typeAd"));
        }
    }
}
