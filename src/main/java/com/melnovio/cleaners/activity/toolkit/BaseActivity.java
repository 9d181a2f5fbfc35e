/*
 * Base activity that sets up every screen in a fixed order in onCreate: it inflates the layout
 * from getLayoutId, then calls initVariables, bindViews and permissionCheck, then
 * customizeActionBar. After that it sets zero elevation and an up button on the support action
 * bar. Subclasses register Rx subscriptions through addDisposable into one shared
 * CompositeDisposable, which is cleared on stop and disposed on destroy.
 */
package com.melnovio.cleaners.activity.toolkit;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

abstract public class BaseActivity extends AppCompatActivity {
    public CompositeDisposable disposableBag = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposableBag.add(disposable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The compat delegate is set up first, so the layout below gets its views and action bar.
        super.onCreate(savedInstanceState);

        // The layout is set next so that bindViews can look up views by id.
        setContentView(getLayoutId());

        initVariables();
        bindViews();

        permissionCheck();

        // This runs after bindViews, so a toolbar installed there with setSupportActionBar is the
        // action bar that gets customized here.
        customizeActionBar(getSupportActionBar());
        getSupportActionBar().setElevation(0);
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

        // clear() drops the current subscriptions but leaves the bag usable, so anything added
        // after a restart is kept; after dispose() in onDestroy, any later add is disposed at
        // once.
        disposableBag.clear();

        super.onStop();
    }

    public abstract int getLayoutId();

    public abstract void initVariables();

    public abstract void bindViews();

    public abstract void permissionCheck();

    public abstract void customizeActionBar(ActionBar actionBar);
}
