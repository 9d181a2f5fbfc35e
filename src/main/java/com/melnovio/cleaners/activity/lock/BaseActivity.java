/*
 * Base class for the lock screens. onCreate runs a fixed sequence: layout, initVariables,
 * bindViews, permissionCheck, customizeActionBar, then shared styling of the support action bar.
 * Subclasses register Rx subscriptions through addDisposable into one CompositeDisposable, which
 * is cleared on stop and disposed on destroy.
 */
package com.melnovio.cleaners.activity.lock;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melnovio.cleaners.R;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract void bindViews();

    public CompositeDisposable disposableBag = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposableBag.add(disposable);
    }

    public abstract void initVariables();

    public abstract void customizeActionBar(ActionBar actionBar);

    public abstract void permissionCheck();

    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The compat delegate is set up first, so the layout below gets its views and action bar.
        super.onCreate(savedInstanceState);
        // The layout is set next because subclasses look up views in both initVariables and
        // bindViews.
        setContentView(getLayoutId());
        initVariables();
        bindViews();
        permissionCheck();
        customizeActionBar(getSupportActionBar());
        // This styling comes after customizeActionBar because subclasses install their toolbar
        // there, so these calls apply to that toolbar.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_locker_action_bar));
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy() {
        disposableBag.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        // clear disposes the current subscriptions but leaves the bag usable after a restart,
        // whereas dispose at destroy makes any later add dispose at once.
        disposableBag.clear();
        super.onStop();
    }
}
