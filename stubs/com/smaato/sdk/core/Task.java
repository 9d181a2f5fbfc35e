// Stand-in for the Smaato SDK's Task (the SDK is not served here).
package com.smaato.sdk.core;

/**
 * A piece of work that is started once and reports to its Listener.
 */
public interface Task {
    void start();

    interface Listener<T, E> {
        void onSuccess(Task task, T result);

        void onFailure(Task task, E error);
    }
}
