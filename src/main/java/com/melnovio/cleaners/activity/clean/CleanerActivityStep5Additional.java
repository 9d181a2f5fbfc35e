/*
 * Asks the user for two grants, drawing over other apps and the app's accessibility service,
 * before an additional clean, and shows the size passed in the "size" extra. The continue button
 * and onResume both run the overlay check first. Because && short-circuits, the accessibility
 * check runs only when the overlay check passes, and both passing finishes with RESULT_OK. When a
 * check opens system settings it clears openPermissionWrapper and starts a 100 ms poll on the io
 * scheduler. When the grant appears, the poll sets the flag again and brings this screen back to
 * the front, so onResume runs the checks again. Skipping, or any toolbar item, finishes with
 * RESULT_CANCELED.
 */
package com.melnovio.cleaners.activity.clean;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.services.clean.AccessibilityService;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.cleaner.util.PermissionChecks;
import app.cleaner.util.PermissionChecks.PermissionState;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CleanerActivityStep5Additional extends SpeedAbstractActivity {

    public TextView skipButton;
    public Button permissionButton;
    /**
     * Holds the permission polls so that onDestroy can stop any that are still pending.
     */
    public CompositeDisposable disposableBag = new CompositeDisposable();
    /**
     * Shared by both checks and onResume: it is cleared when settings are opened, set when a poll
     * sees the grant, and read by onResume to decide whether its checks may open settings again.
     */
    public PermissionState openPermissionWrapper = new PermissionState();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner_step5_additional);
        Analytics.logEvent("SHOW_CLEAN_5_ACTIVITY");
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.permission_title));

        // Defaults to 0 when the caller gave no "size" extra; CleanerUtils.formatSize turns it
        // into the text below.
        long selectedSize = getIntent().getLongExtra("size", 0);

        TextView txt = findViewById(R.id.txt_additional_size);
        txt.setText(getString(R.string.additional_clean_text, CleanerUtils.formatSize(selectedSize)));

        permissionButton = findViewById(R.id.btn_continue);
        permissionButton.setOnClickListener((view) -> {
            Analytics.logEvent("touch_CLEAN_5_PERMS");
            // Opening settings is allowed here. While the overlay grant is still missing, the
            // accessibility check never runs, so the user is sent to one settings screen at a
            // time.
            if (this.checkOverlayPermission(true)
                    && this.checkAccessibilityPermission(true)) {
                setResult(RESULT_OK);
                finish();
            }
        });

        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener((view) -> exitCancelled());
    }

    public void exitCancelled() {
        setResult(RESULT_CANCELED);
        Analytics.logEvent("touch_CLEAN_5_SKIP");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the toolbar up arrow, counts as skipping.
        exitCancelled();
        return true;
    }

    @Override
    public void onResume() {
        // Example: after the overlay poll sets the flag, returning here calls both checks with
        // true, so a missing accessibility service opens its settings next. While the flag is
        // cleared, the checks only read state and no settings screen opens.
        if (this.checkOverlayPermission(this.openPermissionWrapper.isRequested())
                && this.checkAccessibilityPermission(this.openPermissionWrapper.isRequested())) {
            setResult(RESULT_OK);
            finish();
        }
        super.onResume();
    }

    /**
     * Returns true below Android M, where overlay access is not checked at runtime. With
     * shouldOpenSettings false it only reports Settings.canDrawOverlays, which is how the poll
     * calls it.
     */
    private boolean checkOverlayPermission(boolean shouldOpenSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else {
                if (shouldOpenSettings) {
                    this.openPermissionWrapper.setRequested(false);
                    // The package URI points the overlay settings at this app.
                    // FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack once the
                    // user leaves it.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    this.startActivity(CleanerActivityHintPermission.newIntent(this, getString(R.string.hint_overlay)));
                    // poll every 100 ms until the permission is granted, then bring this screen back
                    this.disposableBag.add(
                            Observable.interval(100L, TimeUnit.MILLISECONDS, Schedulers.io()).map(tick -> this.checkOverlayPermission(false)
                            ).filter(granted -> granted)
                                    .take(1L)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((granted) -> {
                                            },
                                            YandexMetrica::reportUnhandledException,
                                            () -> {
                                                // The flag is set before the restart so that
                                                // onResume may open the next settings screen.
                                                this.openPermissionWrapper.setRequested(true);
                                                Analytics.logEvent("given_OVERLAY_PERMISSION");
                                                Intent recreateIntent = new Intent(this, CleanerActivityStep5Additional.class);
                                                // REORDER_TO_FRONT moves an existing instance of
                                                // this activity to the top instead of stacking a
                                                // second copy when one is already in the task.
                                                recreateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(recreateIntent);
                                            }));
                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same shape as the overlay check, but it asks PermissionChecks whether AccessibilityService
     * is enabled and has no version gate.
     */
    private boolean checkAccessibilityPermission(boolean shouldOpenSettings) {
        if (PermissionChecks.isServiceEnabled(this, AccessibilityService.class)) {
            return true;
        } else {
            if (shouldOpenSettings) {
                this.openPermissionWrapper.setRequested(false);
                Intent intent_access = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NEW_TASK together with CLEAR_TASK launches accessibility settings in a fresh
                // task, clearing any activities already in that task.
                intent_access.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_access);
                // poll every 100 ms until the service is enabled, then bring this screen back
                this.disposableBag.add(
                        Observable.interval(100L, TimeUnit.MILLISECONDS, Schedulers.io()).map(tick -> this.checkAccessibilityPermission(false)
                        ).filter(granted -> granted)
                                .take(1L)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((granted) -> {
                                        },
                                        YandexMetrica::reportUnhandledException,
                                        () -> {
                                            this.openPermissionWrapper.setRequested(true);
                                            Analytics.logEvent("given_ACCESSIBILITY_PERMISSION");
                                            Intent recreateIntent = new Intent(this, CleanerActivityStep5Additional.class);
                                            recreateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(recreateIntent);
                                        }));
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing first disposes any pending polls so none can restart this activity after it is
        // destroyed. dispose then makes the bag dispose anything added later right away.
        this.disposableBag.clear();
        this.disposableBag.dispose();
        super.onDestroy();
    }
}
