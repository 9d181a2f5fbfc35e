/*
 * Helpers that play the platform's part in tests: memory and storage figures, a polling loop that
 * drains the main looper while real background threads get time to run, intent-to-activity
 * start-up, and WorkManager start-up. waitFor is the core and nextStarted builds on it. Tests also
 * call waitFor with a condition that is always false, simply to let pending work settle for a
 * fixed time.
 */
package com.melnovio.cleaners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** The host's part in tests: runs the main looper and real threads until the app gets somewhere. */
public final class Host {

    private Host() {
    }

    /** Gives the device what a phone has: memory (3 of 8 GiB used) and storage (16 of 64 GiB used). */
    public static void device() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8 GiB in total and 5L << 30 is 5 GiB available, leaving 3 GiB used.
        memory.totalMem = 8L << 30;
        memory.availMem = 5L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        for (java.io.File dir : new java.io.File[] {
                Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            // Counts are in blocks: 1 << 24 in total, with 3 << 22 free and available, so three
            // quarters of the space is free.
            ShadowStatFs.registerStats(dir, 1 << 24, 3 << 22, 3 << 22);
        }
    }

    /** Idles the main looper (and lets background threads run) until the condition holds. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles first, so work already queued is seen by the first condition check even when
            // millis is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The deadline is tested after the condition, so a condition that becomes true on the
            // last pass still returns true.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
            // Advances the looper's clock by 100 ms so delayed messages come due; each pass moves
            // looper time well ahead of the 20 ms of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Waits for the activity to start another one and returns that intent (or null). */
    public static Intent nextStarted(Activity activity, long millis) {
        Intent[] found = new Intent[1];
        // The array slot lets the lambda store the intent; getNextStartedActivity removes it from
        // the queue, so it is kept the moment it is seen.
        waitFor(millis, () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /**
     * Does the host's part for WorkManager (manifest providers are not created here): creates
     * androidx.startup's provider for this test's application, first dropping the instances an
     * earlier test in this JVM bound to its own application.
     */
    public static void workManager() throws ReflectiveOperationException {
        String[][] statics = {{"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.startup.AppInitializer", "sInstance"}};
        for (String[] name : statics) {
            java.lang.reflect.Field field = Class.forName(name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Created only after the statics are cleared, so start-up runs again for this test's
        // application.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                "com.melnovio.cleaners.androidx-startup");
    }

    /** Starts the activity an intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component, so the intent must be explicit; one
        // without a component fails here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, post-create, resume and visible, as a real launch does.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
