// Stand-in for the Smaato SDK's Objects helpers that the app calls.
package com.smaato.sdk.core.util;

import java.util.function.Consumer;

public final class Objects {
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    public static <T> void onNotNull(T value, Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }

    /** Runs the action and ignores any exception it throws. */
    public static void doSilently(ThrowingRunnable action) {
        try {
            action.run();
        } catch (Exception ignored) {
        }
    }
}
