/*
 * Screen that asks the user to enable this app's notification listener. The button opens the
 * listener settings, and permissionCheck polls the listener state until it is on. It then logs an
 * event and runs nextStep, which saves the WITH_NOTIFICATION_KILLER lock mode, notifies a running
 * lock service and brings this activity back to the front. onResume then sees that the listener is
 * enabled and finishes the screen.
 */
package com.melnovio.cleaners.activity.toolkit;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.services.locker.LockService;
import com.melnovio.cleaners.services.notifications.NotificationService;

import app.cleaner.util.Analytics;

import e.m.a.m0.b.lock.LockUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationKillerPermissionActivity extends BaseActivity {

    /**
     * Kept outside the base disposableBag, so the base onStop does not clear it and polling goes
     * on while the user is in the settings screen.
     */
    public Disposable permissionDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_killer_permission;
    }

    @Override
    public void initVariables() {
        Analytics.logEvent("SHOW_NOTIF_KILLER_PERMISSION_ACTIVITY");
    }

    @Override
    public void bindViews() {

        findViewById(R.id.enable_notification_button).setOnClickListener(v -> {
            NotificationService.openListenerSettings(this);
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void permissionCheck() {
        Log.i("123", "permissionCheck () ");

        // Polls every 300 ms until the notification listener is enabled, then continues once
        permissionDisposable = Observable.interval(0L, 300L, TimeUnit.MILLISECONDS).map(tick -> {
            // Observable.interval emits on RxJava's computation scheduler, so this check runs off
            // the main thread.
            return NotificationService.isListenerEnabled(NotificationKillerPermissionActivity.this);
        }).filter(enabled -> {
            return enabled;
        }).take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe((Boolean value) -> {
            Analytics.logEvent("given_NOTIFICATION_PERMISSION");
            nextStep();
        });
    }

    public void nextStep() {
        Log.i("123", "nextStep?");

        LockUtils.LockStore lockStore = new LockUtils.LockStore(this);

        // The mode is saved in every case; a lock service that is already running is also sent an
        // update.
        lockStore.setMode(LockService.Mode.WITH_NOTIFICATION_KILLER);

        if (LockUtils.isServiceRunning(this)) {
            LockUtils.sendUpdateMode(this);
        }

        // REORDER_TO_FRONT brings the existing instance forward instead of stacking a new one.
        // That triggers onResume, where the enabled check finishes the screen.
        Intent intent = new Intent(this, NotificationKillerPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void customizeActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.permission_title);
    }

    @Override
    public void onDestroy() {
        // The polling subscription is disposed here, since the base class does not track it.
        permissionDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Returning from settings with the listener already on closes the screen, even if the poll
        // has not fired yet.
        if (NotificationService.isListenerEnabled(this)) {
            Log.i("123", "finsih");
            finish();
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the up button enabled in BaseActivity, acts as back.
        onBackPressed();
        return true;
    }
}
