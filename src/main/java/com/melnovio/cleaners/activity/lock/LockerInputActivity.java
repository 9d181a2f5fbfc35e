/*
 * Pattern lock screen that either registers a new pattern or checks a drawn one against the stored
 * secret. bindViews reads the "ignoringLockKey" extra and picks the mode. When reset is set or no
 * secret is stored, each completed pattern string goes to PinRegistrationFlow.handleInput.
 * Otherwise it is compared with settings.getSecret(): a match calls close, and a mismatch calls
 * showError, which shows a red state for 1250 ms and then restores it. Both subscriptions read
 * completeEventObservable, so it must exist before either mode is set up.
 */
package com.melnovio.cleaners.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.melnovio.cleaners.R;

import e.m.a.m0.b.appinfo.AppInfo;
import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.LockUtils.LockStore;
import e.m.a.m0.b.ui.PinRegistrationFlow;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LockerInputActivity extends BaseActivity {
    public LockStore settings;
    public PinRegistrationFlow registerKeyManager;

    public Observable<PatternLockCompleteEvent> completeEventObservable;
    public PatternLockView patternLockView;
    public TextView txtHint;
    public TextView txtError;
    public ImageView avatarLock;
    /**
     * Copied from the intent extra in bindViews. LockerSettingsActivity passes true and
     * LockerPermissionActivity passes false, and close uses it to decide where to go.
     */
    public boolean reset = false;
    public Vibrator vibrator;

    /**
     * Both start as empty disposables, so onDestroy can dispose them even when no subscription was
     * made.
     */
    public Disposable disposableError = Disposables.empty();
    public Disposable completeEventDisposable = Disposables.empty();

    private void initViewForInput(String pkg) {
        txtHint.setText(getString(R.string.lock_draw_to_unlock));
        // When no AppInfo is found, the avatar keeps whatever the layout shows.
        AppInfo appInfo = LockUtils.loadAppInfo(LockerInputActivity.this, pkg);
        if (appInfo != null) {
            avatarLock.setImageDrawable(appInfo.getIcon());
        }
    }

    public static Intent newIntent(Context context, boolean reset) {
        Intent intent = new Intent(context, LockerInputActivity.class);
        // NEW_TASK allows a start from a non-activity context, and CLEAR_TOP removes activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ignoringLockKey", reset);
        return intent;
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect from API 26 and the older call below that, and
     * does nothing when the system gave no vibrator.
     */
    private void vibrate() {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500);
            }
        }
    }

    @Override
    public void bindViews() {
        // Created here, not in initVariables (which is empty), because the call at the end of
        // bindViews reads the secret from it.
        settings = new LockStore(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        txtHint = findViewById(R.id.txtHint);
        txtError = findViewById(R.id.txtError);
        avatarLock = findViewById(R.id.avatar_lock);
        patternLockView = findViewById(R.id.lock_pattern);
        // The observable must be built before showOverlayAndObservableViewForRegister subscribes
        // to it.
        completeEventObservable = RxPatternLockView.patternComplete(patternLockView);
        reset = getIntent().getBooleanExtra("ignoringLockKey", false);

        showOverlayAndObservableViewForRegister(reset);
    }

    public void clearLockView() {
        patternLockView.clearPattern();
    }

    /**
     * In reset mode it only finishes and returns to the caller. After a normal unlock it opens
     * LockerMainActivity first. The pattern is cleared in both cases so no drawing is left behind.
     */
    public void close() {
        if (reset) {
            clearLockView();
            finish();
        } else {
            clearLockView();
            startActivity(LockerMainActivity.newIntent(this));
            finish();
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void customizeActionBar(ActionBar actionBar) {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.locker_title));
    }

    @Override
    public void permissionCheck() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker_input;
    }

    public void initViewForConfirmRegister() {
        txtHint.setText(getString(R.string.lock_confirm_pattern));
    }

    public void initViewForRegister() {
        txtHint.setText(getString(R.string.lock_draw_new_pattern));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the home-up arrow enabled in BaseActivity, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both subscriptions are created only from bindViews, which runs during onCreate, so they are
     * released at destroy and still work when the screen is shown again after a stop.
     */
    @Override
    public void onDestroy() {
        disposableError.dispose();
        completeEventDisposable.dispose();
        super.onDestroy();
    }

    /**
     * The error text, the red normal-state colour and the vibration appear at once. A 1250 ms
     * timer on the io scheduler then switches to the main thread to restore white and hide the
     * text.
     */
    public void showError() {
        txtError.setVisibility(View.VISIBLE);
        clearLockView();
        patternLockView.setNormalStateColor(getResources().getColor(R.color.incorrect_pattern_color));
        vibrate();

        disposableError = Completable.timer(1250, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    patternLockView.setNormalStateColor(getResources().getColor(R.color.white));
                    txtError.setVisibility(View.GONE);
                    disposableError.dispose();
                });
    }

    public void showOverlayAndObservableViewForInput(String pkg) {
        initViewForInput(pkg);
        completeEventDisposable = completeEventObservable
                .subscribe((event) -> {
                    // The pattern is turned into a string with the same PatternLockUtils call used
                    // for registration, so it compares directly with the stored secret.
                    String pattern = PatternLockUtils.patternToString(patternLockView, event.getPattern());
                    if (pattern.equals(settings.getSecret())) {
                        close();
                    } else {
                        showError();
                    }
                });
    }

    public void showOverlayAndObservableViewForRegister(boolean reset) {
        // The single | evaluates both sides, so getSecret is always read. For example, reset false
        // with a null secret still goes to registration, and reset false with a stored secret goes
        // to input.
        if (reset | (settings.getSecret() == null)) {
            registerKeyManager = new PinRegistrationFlow(settings);
            initViewForRegister();
            completeEventDisposable = completeEventObservable
                    .subscribe((event) -> registerKeyManager.handleInput(LockerInputActivity.this, PatternLockUtils.patternToString(patternLockView, event.getPattern())));
        } else {
            // Passes this app's own package, so the avatar shows this app's icon.
            showOverlayAndObservableViewForInput(getPackageName());
        }
    }
}
