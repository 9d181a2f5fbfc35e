/*
 * A DialogBase promotion popup that logs its showing and each button press, and opens the premium
 * screen with the source tag "AdvertingDialog" when the user accepts.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;

import app.cleaner.util.Analytics;
import app.dialog.base.DialogBase;

public class AdvertDialog extends DialogBase {
    public AdvertDialog(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        Analytics.logEvent("ADVERTING_DIALOG_SHOW");
        super.onShow();
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vip_dialog_design_3_with_title_and_description, null, false);
        Button okBtn = view.findViewById(R.id.btn_advert_ok);
        TextView closeTv = view.findViewById(R.id.close_tv);
        // Ends with cancel() rather than dismiss(), so a listener set through setDismissListener
        // is not told, while the close text below uses dismiss() and does tell it.
        okBtn.setOnClickListener(v -> {
            Analytics.logEvent("ADVERTING_DIALOG_CLICK");
            getContext().startActivity(PremiumActivity.newIntent(getContext(), true, "AdvertingDialog"));
            cancel();
        });
        closeTv.setOnClickListener(v -> {
            Analytics.logEvent("ADVERTING_DIALOG_CLOSE");
            dismiss();
        });
        return view;
    }
}
