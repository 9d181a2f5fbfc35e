/*
 * Base for popup dialogs: subclasses supply the content view and optional onShow/onDismissed
 * hooks, and show() wraps it in a title-less transparent window. Banner ads are retained on show
 * and released on dismissal. The cancelled flag, set by cancel(), separates dismissals driven by
 * an action from plain closes so the external DismissListener hears only the latter.
 */
package app.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;

import app.ads.max.BannerAds;

public abstract class DialogBase {
    public final Context context;
    public final Dialog dialog;
    public boolean cancelled = false;
    public DismissListener dismissListener = null;

    public DialogBase(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
    }

    public View inflateLayout(@LayoutRes int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null, false);
    }

    public Context getContext() {
        return context;
    }

    public void show() {
        BannerAds.retain();
        // onShow runs before createView, so subclasses get it once per show() call before any view
        // exists.
        onShow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Order on dismissal: release ads, run the subclass hook, then call the external listener
        // unless cancel() caused it.
        dialog.setOnDismissListener(dialog1 -> {
            BannerAds.release();
            onDismissed();
            // The listener is only told about dismissals that were not cancellations
            if (dismissListener != null && !cancelled) {
                dismissListener.onDismiss();
            }
        });
        dialog.show();
    }

    public void cancel() {
        this.cancelled = true;
        dialog.dismiss();
    }

    public DialogBase setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public void onDismissed() {

    }

    public void onShow() {

    }

    public abstract View createView();

    public void dismiss() {
        dialog.dismiss();
    }
}
