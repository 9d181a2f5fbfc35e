/*
 * Screen that asks for usage access and overlay permission before the locker can be used. When
 * both checks pass, finishOk opens LockerInputActivity in normal mode and finishes this screen.
 * The button runs the checks with the request flag true. onResume repeats them with
 * openPermissionWrapper.isRequested(), so returning from a settings screen can continue without a
 * second tap. It extends AppCompatActivity directly, so it sets up its own toolbar instead of
 * using the BaseActivity sequence.
 */
package com.melnovio.cleaners.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melnovio.cleaners.R;

import app.cleaner.util.Analytics;
import app.cleaner.util.PermissionChecks;

import io.reactivex.disposables.CompositeDisposable;

public class LockerPermissionActivity extends AppCompatActivity {
    public CompositeDisposable disposableBag = new CompositeDisposable();
    /**
     * Shared by every check here, so a request started from the button is visible to the checks in
     * onResume.
     */
    public PermissionChecks.PermissionState openPermissionWrapper = new PermissionChecks.PermissionState();
    public Boolean open = false;

    private void finishOk() {
        Intent intent = LockerInputActivity.newIntent(this, false);
        startActivity(intent);
        finish();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LockerPermissionActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_permission);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.permission_title));
        Analytics.logEvent("SHOW_LOCKER_1_ACTIVITY");

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            Analytics.logEvent("touch_LOCKER_1_PERMS");
            // && short-circuits, so the overlay check runs only once usage access passes. In
            // onResume the order is reversed.
            if (
                    PermissionChecks.checkUsageAccess(
                            this,
                            true,
                            disposableBag,
                            openPermissionWrapper
                    ) &&
                            PermissionChecks.checkOverlayPermission(
                                    this,
                                    true,
                                    disposableBag,
                                    openPermissionWrapper
                            )
            ) {
                finishOk();
            }
        });
    }

    @Override
    public void onDestroy() {
        // clear disposes the pending subscriptions, and dispose then makes any later add dispose
        // at once.
        disposableBag.clear();
        disposableBag.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        // The request flag is true here only after a check has marked openPermissionWrapper as
        // requested.
        if (PermissionChecks.checkOverlayPermission(
                this,
                openPermissionWrapper.isRequested(),
                disposableBag,
                openPermissionWrapper)
                && PermissionChecks.checkUsageAccess(
                this,
                openPermissionWrapper.isRequested(),
                disposableBag,
                openPermissionWrapper)) {
            finishOk();
        }
        super.onResume();
    }
}
