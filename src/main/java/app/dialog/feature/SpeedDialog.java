/*
 * A DialogBase popup promoting the speed-up feature. Its action button launches
 * SpeedUpActivityStep1Permission, records CLICK_SPEED in the current session, logs the click and
 * cancels, while the close button dismisses. onDismissed logs the close event on both paths, but
 * only a plain dismiss reaches an external listener.
 */
package app.dialog.feature;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission;

import app.cleaner.util.Analytics;
import app.dialog.base.DialogBase;
import app.event.model.TrackedEvent;

public class SpeedDialog extends DialogBase {
    public SpeedDialog(Context context) {
        super(context);
    }

    @Override
    public void onDismissed() {
        // Runs for every dismissal, including the cancel() after an action click, so close counts
        // include clicks.
        Analytics.logEvent("CLOSE_SPEED_DIALOG_EVENT");
    }

    @Override
    public View createView() {
        View view = inflateLayout(R.layout.vip_dialog_design_5_speed);
        view.findViewById(R.id.close_ibtn).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.btn_feature_action).setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), SpeedUpActivityStep1Permission.class));
            MyApplication.getInstance().getCurrentSession().record(TrackedEvent.CLICK_SPEED);
            Analytics.logEvent("CLICK_SPEED_DIALOG_EVENT");
            cancel();
        });
        return view;
    }

    @Override
    public void onShow() {
        Analytics.logEvent("SHOW_SPEED_DIALOG_EVENT");
    }
}
