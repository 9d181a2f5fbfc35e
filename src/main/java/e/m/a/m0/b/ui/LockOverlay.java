/*
 * Full-screen pattern lock drawn over other apps through WindowManager. The constructor inflates a
 * themed layout and prepares the window parameters. show adds the view once and subscribes to
 * completed patterns, comparing each against the stored secret. A match records the package's
 * unlock deadline in the LockStore and hides the overlay; a mismatch vibrates, tints the pattern
 * and schedules a reset. The shown flag makes show and hide idempotent, and hide disposes the
 * pattern subscription so each show starts a fresh one.
 */
package e.m.a.m0.b.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.melnovio.cleaners.R;

import app.theme.ThemeManager;
import e.m.a.m0.b.appinfo.AppInfo;
import e.m.a.m0.b.lock.LockUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LockOverlay {
  public Context context;

  public WindowManager.LayoutParams layoutParams;
  public WindowManager windowManager;

  public View rootView;
  public TextView titleView, messageView;
  public TextView hintView;
  public ImageView backButton;
  public ImageView appIcon;
  public PatternLockView patternView;
  /**
   * Created once in the constructor and subscribed again on every show.
   */
  public Observable<PatternLockCompleteEvent> patternEvents;
  public boolean shown = false;
  /**
   * Both start as empty disposables, so isDisposed and dispose can be called before the first show
   * or the first error.
   */
  public Disposable resetTimer = Disposables.empty();
  public Disposable patternSubscription = Disposables.empty();
  public Vibrator vibrator;

  public LockOverlay(Context context) {
    this.context = context;
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    // The saved theme is applied first so that isBlackTheme reflects it when one of the two
    // layouts is chosen.
    ThemeManager.instance.applySavedTheme(context);
    if (ThemeManager.instance.isBlackTheme()) {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.switch_app_free_layout, null, false);
    } else {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.switch_app_free, null, false);
    }
    backButton = rootView.findViewById(R.id.backButton);
    titleView = rootView.findViewById(R.id.tv_switch_app_free_title);
    messageView = rootView.findViewById(R.id.tv_switch_app_free_mess);

    patternView = rootView.findViewById(R.id.patternView);
    appIcon = rootView.findViewById(R.id.iconView);
    hintView = rootView.findViewById(R.id.hintView);

    patternEvents = RxPatternLockView.patternComplete(patternView);

    // MATCH_PARENT in both directions so the overlay covers the locked app completely.
    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    // FLAG_NOT_FOCUSABLE sends key events to the window behind the overlay. The full-size window
    // still receives all touches inside its bounds.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

    layoutParams.format = PixelFormat.RGBA_8888;
    // TYPE_APPLICATION_OVERLAY is required from API 26 onward, and older versions use TYPE_PHONE.
    // Either type needs the draw-over-other-apps permission for addView to succeed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }
    // Uses the application context's WindowManager so the view is not tied to any activity window.
    windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * Does nothing when the overlay is already shown, so repeated events never add the view twice.
   * The lambda captures this call's lockStore and packageName, so the deadline goes to the package
   * that was locked when show ran.
   */
  public void show(LockUtils.LockStore lockStore, String packageName) {
    if (!shown) {
      shown = true;
      bindAppInfo(packageName);
      windowManager.addView(rootView, layoutParams);
      patternSubscription = patternEvents.subscribe(patternEvent -> {
        final String pattern = PatternLockUtils.patternToString(patternView, patternEvent.getPattern());
        if (pattern.equals(lockStore.getSecret())) {
          lockStore.setLockTimeout(packageName);
          hide();
        } else {
          showError();
        }
      });
    }
  }

  public void unsubscribe() {
    if (!patternSubscription.isDisposed()) {
      patternSubscription.dispose();
    }
  }

  /**
   * NEW_TASK is required because the context may not be an activity.
   */
  public final void goHome() {
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(homeIntent);
  }

  /**
   * Handles a wrong pattern. It shows the hint, clears the input, tints the dots with the error
   * color and vibrates. After 1250 ms it restores white dots and hides the hint on the main
   * thread.
   */
  public void showError() {
    hintView.setVisibility(View.VISIBLE);
    clearPattern();
    patternView.setNormalStateColor(context.getResources().getColor(R.color.incorrect_pattern_color));
    vibrate();
    resetTimer = Completable.timer(1250L, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          patternView.setNormalStateColor(context.getResources().getColor(R.color.white));
          hintView.setVisibility(View.GONE);
          // The timer has already fired, so disposing here just marks the stored disposable as
          // done.
          resetTimer.dispose();
        });
  }

  /**
   * Vibrates for 500 ms, and does nothing when no vibrator service was returned.
   */
  public final void vibrate() {
    if (vibrator != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        //deprecated in API 26
        vibrator.vibrate(500);
      }
    }
  }

  public void clearPattern() {
    patternView.clearPattern();
  }

  /**
   * Both the back button and the title send the user home without hiding the overlay, so it stays
   * shown. If the package is not found, the icon and label from the previous show remain.
   */
  public final void bindAppInfo(String pkg) {
    messageView.setText(context.getString(R.string.switch_app_free_mess_text));

    backButton.setOnClickListener(v -> {
      goHome();
    });
    titleView.setOnClickListener(v -> {
      goHome();
    });

    AppInfo info = LockUtils.loadAppInfo(context, pkg);

    if (info != null) {
      appIcon.setImageDrawable(info.getIcon());
      titleView.setText(info.getLabel());
    }
  }

  /**
   * Clearing before removal leaves the pattern empty for the next show, and unsubscribing stops
   * further pattern callbacks.
   */
  public void hide() {
    if (shown) {
      shown = false;
      clearPattern();
      windowManager.removeView(rootView);
      unsubscribe();
    }
  }
}
