/*
 * Runs queued work through a JobIntentService and catches errors thrown by the platform work
 * queue, so a failure there ends processing instead of crashing the service. On API 26 and later,
 * onCreate installs an engine that holds the current JobParameters under a lock. onStartJob stores
 * them and starts the processor, dequeueWork pulls items from them, each item's complete reports
 * back through them, and onStopJob clears them. Once they are cleared, dequeueing returns null and
 * completing does nothing.
 */
package androidx.core.app;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.yandex.metrica.push.common.utils.PLog;

public abstract class AppMetricaPushJobIntentService extends JobIntentService {

    /**
     * Any Throwable from the base dequeue is logged and turned into null, which the base processor
     * reads as an empty queue.
     */
    @Nullable
    @Override
    public GenericWorkItem dequeueWork() {
        GenericWorkItem genericWorkItem = null;
        try {
            genericWorkItem = super.dequeueWork();
        } catch (Throwable error) {
            PLog.e("Error dequeue work", error);
        }
        return genericWorkItem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Set after super.onCreate so this engine replaces the one the base class chose; below
            // API 26 the base choice stays.
            mJobImpl = new FixedJobServiceEngineImpl(this);
        }
    }

    // Job engine that logs and swallows errors thrown by the platform work queue.
    @RequiresApi(Build.VERSION_CODES.O)
    public static final class FixedJobServiceEngineImpl extends JobServiceEngine
        implements CompatJobEngine {

        @NonNull
        public final JobIntentService service;

        @NonNull
        public final Object lock = new Object();

        /**
         * Null means no active job. It is written in onStartJob without the lock and cleared in
         * onStopJob under it; volatile makes each write visible to the worker thread.
         */
        @Nullable
        public volatile JobParameters jobParameters;

        public FixedJobServiceEngineImpl(@NonNull JobIntentService service) {
            super(service);
            this.service = service;
        }

        @NonNull
        @Override
        public IBinder compatGetBinder() {
            return getBinder();
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            PLog.d("onStartJob: " + params);
            // Stored before the processor starts so its first dequeue finds the parameters;
            // returning true keeps the job running until the work is done.
            jobParameters = params;
            service.ensureProcessorRunningLocked(false);
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            PLog.d("onStartJob: " + params);
            // Current work is stopped before the parameters are cleared, and the result goes back
            // to the system, which uses it to decide on rescheduling.
            final boolean result = service.doStopCurrentWork();
            synchronized (lock) {
                jobParameters = null;
            }
            return result;
        }

        @Nullable
        @Override
        public GenericWorkItem dequeueWork() {
            JobWorkItem jobWorkItem = null;
            synchronized (lock) {
                if (jobParameters == null) {
                    return null;
                }
                try {
                    // The local copy is checked again so a null never reaches dequeueWork.
                    JobParameters parameters = jobParameters;
                    jobWorkItem = parameters != null ? parameters.dequeueWork() : null;
                } catch (Throwable error) {
                    PLog.e("Error dequeue work", error);
                }
            }
            if (jobWorkItem != null) {
                // Extras are read with the service's class loader so app-defined Parcelable types
                // in them can be unmarshalled.
                jobWorkItem.getIntent().setExtrasClassLoader(service.getClassLoader());
                return new WrapperWorkItem(jobWorkItem);
            }
            return null;
        }

        public final class WrapperWorkItem implements GenericWorkItem {
            public final JobWorkItem workItem;

            public WrapperWorkItem(@NonNull JobWorkItem ji) {
                workItem = ji;
            }

            @NonNull
            @Override
            public Intent getIntent() {
                return workItem.getIntent();
            }

            @Override
            public void complete() {
                // Shares the engine's lock, so completion cannot overlap a stop, and after
                // onStopJob it does nothing; errors from completeWork are only logged.
                synchronized (lock) {
                    if (jobParameters != null) {
                        try {
                            JobParameters parameters = jobParameters;
                            if (parameters != null) {
                                parameters.completeWork(workItem);
                            }
                        } catch (Throwable error) {
                            PLog.e("Error during completing work", error);
                        }
                    }
                }
            }
        }
    }
}
