/*
 * Robolectric tests of LockStore's set of locked packages and its per-package unlock timeout, read
 * through TimeUtils, and of LockUtils.isSensitiveApp on a fixed list of package names.
 */
package e.m.a.m0.b.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e.m.a.m0.b.lock.LockUtils.LockStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The locker's rules: lock counting, unlock times and which apps count as sensitive. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    @Test
    public void lockCountAndUnlockTime() {
        LockStore store = new LockStore(RuntimeEnvironment.getApplication());
        // Removing a package that was never added leaves the count at 0.
        store.removeLock("com.a");
        assertEquals(0, store.getLockCount());
        store.addLock("com.a");
        store.addLock("com.b");
        // Locks are kept per package: of "com.a" and "com.b", removing "com.a" leaves a count of
        // 1.
        store.removeLock("com.a");
        assertEquals(1, store.getLockCount());
        assertFalse(store.isLocked("com.a"));
        assertTrue(store.isLocked("com.b"));

        // never unlocked: past at once; unlocked with a one-minute timeout: not past for that minute
        assertTrue(TimeUtils.isPast(store.getLockTimeout("com.b")));
        // With a 60000 timeout, setLockTimeout stores a time at least now + 60000, which stays in
        // the future for that minute.
        store.setTimeout(TimeUtils.minutesToMillis(1));
        long now = System.currentTimeMillis();
        store.setLockTimeout("com.b");
        assertFalse(TimeUtils.isPast(store.getLockTimeout("com.b")));
        assertTrue(store.getLockTimeout("com.b") >= now + 60000);
        // now was taken before setLockTimeout, so it is already past, unlike the stored timeout.
        assertTrue(TimeUtils.isPast(now));
    }

    @Test
    public void sensitiveApps() {
        for (String pkg : new String[] {"com.whatsapp", "com.facebook.katana", "com.samsung.android.email",
                "com.viber.voip", "com.vkontakte.android", "com.sec.android.gallery3d"}) {
            assertTrue(pkg, LockUtils.isSensitiveApp(pkg));
        }
        assertFalse(LockUtils.isSensitiveApp("com.example.notes"));
    }
}
