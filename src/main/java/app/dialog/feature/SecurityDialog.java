/*
 * A DialogBase popup promoting the security feature: the action button starts
 * SecurityActivityStep1Loader, records CLICK_SECURITY in the current session and ends with
 * cancel(), while the close button uses dismiss(). The close event comes from onDismissed, so it
 * is logged on both paths, and only the close path reaches an external dismiss listener.
 */
package app.dialog.feature;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.security.SecurityActivityStep1Loader;

import app.cleaner.util.Analytics;
import app.dialog.base.DialogBase;
import app.event.model.TrackedEvent;

public class SecurityDialog extends DialogBase {
    public SecurityDialog(Context context) {
        super(context);
    }

    @Override
    public void onDismissed() {
        Analytics.logEvent("CLOSE_SECURITY_DIALOG_EVENT");
    }

    @Override
    public View createView() {
        View view = inflateLayout(R.layout.vip_dialog_design_5_security);
        view.findViewById(R.id.close_ibtn).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.btn_feature_action).setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), SecurityActivityStep1Loader.class));
            MyApplication.getInstance().getCurrentSession().record(TrackedEvent.CLICK_SECURITY);
            Analytics.logEvent("CLICK_SECURITY_DIALOG_EVENT");
            cancel();
        });
        return view;
    }

    @Override
    public void onShow() {
        // Logged from onShow, which DialogBase calls before the view is created.
        Analytics.logEvent("SHOW_SECURITY_DIALOG_EVENT");
    }
}
