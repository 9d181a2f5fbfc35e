/*
 * Lets the user pick the lock timeout from a fixed list shown in a RecyclerView. initVariables
 * must run before bindViews, because it creates the adapter and gives it the choices and the
 * stored value that bindViews then attaches. A click stores the choice, refreshes the adapter,
 * sends the stored value through LockUtils.sendTimeout and finishes, so LockerSettingsActivity
 * relabels its row on resume.
 */
package com.melnovio.cleaners.activity.lock;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.adapter.locker.TimeoutItemsAdapter;

import app.cleaner.util.RecyclerViews;
import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.LockUtils.LockStore;

public class LockerTimeoutActivity extends BaseActivity {
    public LockStore settings;
    public TimeoutItemsAdapter timeoutItemsAdapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, LockerTimeoutActivity.class);
    }

    @Override
    public void bindViews() {
        RecyclerView recyclerViewTimeout = findViewById(R.id.recyclerViewTimeout);
        RecyclerViews.setup(recyclerViewTimeout, this);
        recyclerViewTimeout.setAdapter(timeoutItemsAdapter);

        timeoutItemsAdapter.getLiveDataClickable().observe(this, selectedItem -> {
            settings.setPrefTimeout(selectedItem.getTimeout());
            timeoutItemsAdapter.refresh(selectedItem.getTimeout());
            // The value sent is read back from the store rather than taken from the clicked item.
            LockUtils.sendTimeout(this, settings.getPrefTimeout());
            finish();
        });
    }

    @Override
    public void initVariables() {
        settings = new LockStore(this);
        timeoutItemsAdapter = new TimeoutItemsAdapter();
        int[] timeout_list = {0, 1, 3, 5, 10};
        timeoutItemsAdapter.setTimeouts(
                this,
                timeout_list,
                settings.getPrefTimeout()
        );
    }

    @Override
    public void customizeActionBar(ActionBar actionBar) {
        setSupportActionBar(findViewById(R.id.toolbar));

    }

    @Override
    public void permissionCheck() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker_timeout;
    }
}
