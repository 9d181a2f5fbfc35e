// Stand-in for the Smaato SDK's NetworkTask.
package com.smaato.sdk.core.network.execution;

import app.network.errors.HttpConnections;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.trackers.BeaconNetworkRequest;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Its start() runs the request on the given executor, and the result handler reports the outcome
 * to the task's listener.
 */
public class NetworkTask<T> implements Task {
    private final ExecutorService executor;
    private final Runnable runnable;

    public NetworkTask(ExecutorService executor, Function<WeakReference<Task>, Runnable> runnableFactory) {
        this.executor = executor;
        this.runnable = runnableFactory.apply(new WeakReference<>(this));
    }

    @Override
    public void start() {
        executor.execute(runnable);
    }

    /**
     * Executes the request, lets responseHandler read the connection, closes it, and passes the
     * step result (or the exception thrown on the way) to resultHandler.
     */
    public static <T> Runnable createRunnable(WeakReference<Task> weakTask, NetworkActions networkActions,
            BeaconNetworkRequest request, SomaApiContext somaApiContext,
            Function<HttpURLConnection, TaskStepResult<T, Exception>> responseHandler,
            Consumer<TaskStepResult<T, Exception>> resultHandler) {
        return () -> {
            AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
            TaskStepResult<T, Exception> result;
            try {
                connection.set(networkActions.execute(request));
                result = responseHandler.apply(connection.get());
            } catch (Exception e) {
                result = TaskStepResult.error(e);
            } finally {
                HttpConnections.closeReference(connection);
            }
            resultHandler.accept(result);
        };
    }

    /**
     * Reports a success as it is; an error is logged and passed through errorMapper first. Nothing
     * is reported once the task is gone.
     */
    public static <T> Consumer<TaskStepResult<T, Exception>> standardResultHandler(Logger logger,
            ErrorMapper<Exception> errorMapper, WeakReference<Task> weakTask, Task.Listener<T, Exception> listener) {
        return result -> {
            Task task = weakTask.get();
            if (task == null) {
                return;
            }
            if (result.error == null) {
                listener.onSuccess(task, result.result);
            } else {
                logger.error("Network task failed: %s", result.error);
                listener.onFailure(task, errorMapper.map(result.error));
            }
        };
    }
}
