/*
 * Builds and shows a standalone title-less promotion dialog, outside DialogBase, that leads to the
 * premium screen tagged "NightThemeDialog". Banner ads are retained on show and released by the
 * dismiss listener, so any way of closing it, either button or a system cancel, balances the pair.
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

import app.ads.max.BannerAds;

public class NightThemeDialog {
    public static void show(Context context) {
        BannerAds.retain();
        final Dialog dialog = new Dialog(context);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.vip_dialog_design_4_with_title_and_description, null, false);
        ImageView closeBtn = view.findViewById(R.id.close_ibtn);
        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        Button upgradeBtn = view.findViewById(R.id.btn_night_theme_upgrade);
        upgradeBtn.setOnClickListener(v -> {
            context.startActivity(PremiumActivity.newIntent(context, true, "NightThemeDialog"));
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialog1 -> BannerAds.release());
        // The title feature must be requested before setContentView adds content, or the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets the inflated layout draw its own edges instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
