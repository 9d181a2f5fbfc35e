/*
 * Periodic WorkManager job, enqueued by LockService.scheduleServiceChecker every 25 minutes, that
 * brings the lock service back. On Lollipop and above, for VIP users with at least one locked app,
 * it calls LockUtils.startLockService. Every path returns success, so the job never retries and
 * keeps its schedule.
 */
package com.melnovio.cleaners.services.locker.worker;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.cleaner.util.AppPrefs;
import e.m.a.m0.b.lock.LockUtils;

public class ServiceWorker extends Worker {
    public ServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Kept for AppPrefs.init and startLockService.
        this.context = context;
    }
    public Context context;
    @NonNull
    @Override
    public Result doWork() {
        Result result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = Result.success();
        } else {
            AppPrefs.init(this.context);
            // Non-VIP users get no restart, but the run still counts as a success.
            if (AppPrefs.isVip()) {
                LockUtils.LockStore ls = new LockUtils.LockStore(this.getApplicationContext());
                // At least one locked app is required, matching the lock-count check in
                // subscribeLockState.
                if (ls.getLockCount() >= 1)  {
                    LockUtils.startLockService(this.context);
                }
                result = Result.success();
            } else {
                result = Result.success();
            }
        }
        return result;
    }
}
