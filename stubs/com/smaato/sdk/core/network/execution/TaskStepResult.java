// Stand-in for the Smaato SDK's TaskStepResult.
package com.smaato.sdk.core.network.execution;

/**
 * Either a result or an error.
 */
public final class TaskStepResult<T, E> {
    public final T result;
    public final E error;

    private TaskStepResult(T result, E error) {
        this.result = result;
        this.error = error;
    }

    public static <T, E> TaskStepResult<T, E> success(T result) {
        return new TaskStepResult<>(result, null);
    }

    public static <T, E> TaskStepResult<T, E> error(E error) {
        return new TaskStepResult<>(null, error);
    }
}
