/*
 * A DialogBase popup asking for support that logs show, click and close events and opens the
 * premium screen tagged "SupportDialog".
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;

import app.cleaner.util.Analytics;
import app.dialog.base.DialogBase;

public class SupportDialog extends DialogBase {
    public SupportDialog(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        Analytics.logEvent("SUPPORT_DIALOG_SHOW");
        super.onShow();
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_dialog_design_6_support, null, false);
        Button okBtn = view.findViewById(R.id.btn_support_ok);
        // This button launches the premium screen but neither dismisses nor cancels, so the dialog
        // stays open behind it.
        okBtn.setOnClickListener(v -> {
            Analytics.logEvent("SUPPORT_DIALOG_CLICK");
            getContext().startActivity(PremiumActivity.newIntent(getContext(), true, "SupportDialog"));
        });
        ImageView closeBtn = view.findViewById(R.id.close_ibtn);
        // Closes through dismiss(), so DialogBase releases banner ads, runs onDismissed and
        // notifies any dismiss listener.
        closeBtn.setOnClickListener(v -> {
            Analytics.logEvent("SUPPORT_DIALOG_CLOSE");
            dismiss();
        });

        return view;
    }
}
