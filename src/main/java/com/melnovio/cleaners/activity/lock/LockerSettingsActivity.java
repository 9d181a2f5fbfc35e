/*
 * Settings menu for the locker with two rows. The password row opens LockerInputActivity with
 * reset true to register a new pattern, and in that mode close just finishes back here. The
 * timeout row opens LockerTimeoutActivity. settingsLocker is created in initVariables during
 * onCreate, before onResume reads the stored timeout to label the row.
 */
package com.melnovio.cleaners.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.melnovio.cleaners.R;

import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.LockUtils.LockStore;

public class LockerSettingsActivity extends BaseActivity {
    public LockStore settingsLocker;

    public static Intent newIntent(Context context) {
        return new Intent(context, LockerSettingsActivity.class);
    }

    @Override
    public void bindViews() {
        findViewById(R.id.ll_password).setOnClickListener(view -> {
            // The reset flag puts the input screen in registration mode, even when a secret
            // already exists.
            startActivity(LockerInputActivity.newIntent(this, true));
        });

        findViewById(R.id.ll_timeout).setOnClickListener(view -> {
            startActivity(LockerTimeoutActivity.newIntent(this));
        });
    }

    @Override
    public void initVariables() {
        settingsLocker = new LockStore(this);
    }

    @Override
    public void customizeActionBar(ActionBar actionBar) {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.locker_settings_title));
    }

    @Override
    public void permissionCheck() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker_settings;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView timeout = findViewById(R.id.txt_timeout);
        // The label is read on every resume, so a value picked in LockerTimeoutActivity shows on
        // return.
        timeout.setText(LockUtils.timeoutItem(this, settingsLocker.getPrefTimeout()).getTitle());
    }
}
