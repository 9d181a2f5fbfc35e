/*
 * Shows a standalone premium upsell dialog, the one DialogLauncher falls back to, logging its
 * display and which button the user pressed. It holds banner ads from show until dismissal through
 * the retain/release pair, and sends the upgrade button to the premium screen tagged "VipDialog".
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;

import app.cleaner.util.Analytics;
import app.ads.max.BannerAds;

public class VipDialog {
    public static void show(Context context) {
        BannerAds.retain();
        // Logged before the dialog is built, so the show count is taken even if inflating the
        // layout fails.
        Analytics.logEvent("ADS_COUNT_SHOW");
        final Dialog dialog = new Dialog(context);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.vip_dialog_design_2, null, false);
        ImageView closeBtn = view.findViewById(R.id.close_ibtn);
        closeBtn.setOnClickListener(v -> {
            Analytics.logEvent("ADS_CLICK_CLOSE");
            dialog.dismiss();
        });
        Button upgradeBtn = view.findViewById(R.id.btn_vip_upgrade);
        upgradeBtn.setOnClickListener(v -> {
            Analytics.logEvent("ADS_CLICK_BUTTON");
            context.startActivity(PremiumActivity.newIntent(context, true, "VipDialog"));
            dialog.dismiss();
        });

        // Set before show() so the release runs for any dismissal, including a back-press cancel
        // that neither button's log covers.
        dialog.setOnDismissListener(dialog1 -> BannerAds.release());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
