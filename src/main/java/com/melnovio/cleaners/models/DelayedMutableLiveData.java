/*
 * Schedules each queued value on an Rx timer whose wait runs from now to a running deadline kept
 * in lastPostTime. Every timer is kept in the bag, so disposing the bag cancels what is still
 * pending.
 */
package com.melnovio.cleaners.models;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * MutableLiveData that can also queue values: each delayed value is set on the main thread delay
 * ms after the one queued before it, so every queued value is seen in turn. Pending values are
 * dropped when the disposable bag is disposed.
 */
public class DelayedMutableLiveData<T> extends MutableLiveData<T> {

    public CompositeDisposable disposableBag = new CompositeDisposable();
    /**
     * Uptime at which the last queued value is set.
     */
    public long lastPostTime = 0;

    public DelayedMutableLiveData(T value) {
        super(value);
    }

    public CompositeDisposable getDisposableBag() {
        return disposableBag;
    }

    public synchronized void postValue(T value, long delay) {
        long now = SystemClock.uptimeMillis();
        // Queues after whichever is later, now or the previous deadline: at uptime 1000 with delay
        // 500 the deadline becomes 1500 and the wait 500; a second call at 1100 with delay 500
        // gets deadline 2000 and waits 900.
        lastPostTime = Math.max(now, lastPostTime) + delay;
        disposableBag.add(Completable.timer(lastPostTime - now, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> setValue(value)));
    }
}
