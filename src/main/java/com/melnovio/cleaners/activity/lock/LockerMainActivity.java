/*
 * Lists apps from LockUtils.listJunkApps so the user can lock or unlock each one. initVariables
 * runs first: it creates the LockStore and attaches the adapter to the RecyclerView. bindViews
 * then loads the list once on an io thread, moves sensitive apps to the front and hands the result
 * to the adapter on the main thread. Lock and unlock events from the adapter's LiveData update the
 * LockStore and are then broadcast through LockUtils. The menu opens LockerSettingsActivity; any
 * other item finishes.
 */
package com.melnovio.cleaners.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.adapter.clean.JunkInfo;
import com.melnovio.cleaners.adapter.locker.LockerItemsAdapter;

import app.cleaner.util.Analytics;
import app.cleaner.util.RecyclerViews;
import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.LockUtils.LockStore;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LockerMainActivity extends BaseActivity {
    public LockStore settingsLocker;
    public LockerItemsAdapter lockerItemsAdapter = new LockerItemsAdapter(this);
    public ProgressBar progressBar;
    /**
     * This field hides BaseActivity.disposableBag. The load subscription and this class's onStop
     * and onDestroy use this one.
     */
    public CompositeDisposable disposableBag = new CompositeDisposable();

    public static Intent newIntent(Context context) {
        return new Intent(context, LockerMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void bindViews() {
        progressBar = findViewById(R.id.progressBar);

        // The list is loaded only while the adapter reports isInit as false.
        if (!lockerItemsAdapter.isInit()) {
            disposableBag.add(
                    Single.create((SingleOnSubscribe<Object>) emitter -> {
                        List<JunkInfo> junkInfoList = LockUtils.listJunkApps(LockerMainActivity.this);
                        List<JunkInfo> junkInfoListOther = new ArrayList<>();
                        Iterator<JunkInfo> iterator = junkInfoList.iterator();
                        // Sensitive apps are moved out in their original order and the rest are
                        // appended after them. For example, [A, S, B] with S sensitive becomes [S,
                        // A, B].
                        while (iterator.hasNext()) {
                            JunkInfo junkInfo = iterator.next();
                            if (LockUtils.isSensitiveApp(junkInfo.getPackageName())) {
                                junkInfoListOther.add(junkInfo);
                                iterator.remove();
                            }
                        }
                        junkInfoListOther.addAll(junkInfoList);
                        emitter.onSuccess(junkInfoListOther);
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    data -> {
                                        lockerItemsAdapter.setJunkInfoList((List<JunkInfo>) data);
                                        progressBar.setVisibility(View.GONE);
                                    },
                                    throwable -> {
                                        // On failure only the progress bar is hidden, and the
                                        // adapter keeps its current list.
                                        progressBar.setVisibility(View.GONE);
                                    })
            );
        }

        // settingsLocker is already set because initVariables runs before bindViews. Each change
        // is stored before it is sent. Observing with this activity ties the callbacks to its
        // lifecycle.
        lockerItemsAdapter.getLockAppLiveData().observe(this, packageName -> {
            settingsLocker.addLock(packageName);
            LockUtils.sendNewPackage(getApplicationContext(), packageName);
        });

        lockerItemsAdapter.getUnlockAppLiveData().observe(this, packageName -> {
            settingsLocker.removeLock(packageName);
            LockUtils.sendDeletePackage(getApplicationContext(), packageName);
        });
    }

    @Override
    public void initVariables() {
        Analytics.logEvent("SHOW_LOCKER_2_ACTIVITY");
        settingsLocker = new LockStore(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerViews.setup(recyclerView, this);
        recyclerView.setAdapter(lockerItemsAdapter);
    }

    @Override
    public void customizeActionBar(ActionBar actionBar) {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.locker_title);
    }

    @Override
    public void permissionCheck() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker_main;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivityForResult(LockerSettingsActivity.newIntent(this), 0);
        } else {
            // Any item other than settings, such as the home-up arrow, closes the screen.
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        disposableBag.dispose();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Clearing disposes a load that is still running, while the bag stays usable.
        disposableBag.clear();
        super.onStop();

    }
}
