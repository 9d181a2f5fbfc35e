/*
 * Runs against the ShellExecutor singleton, whose shell keeps its state between exec calls. A
 * shell function named ps overrides the command that CleanerUtils reads. Two threads then share
 * the shell at once, and XorCodec is checked for undoing itself.
 */
package app.cleaner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Running apps read from `ps` on old Android, the shared shell, and the string codec. */
@RunWith(RobolectricTestRunner.class)
public class ProcessesFromPsTest {

    @Test
    public void psRowsOfInstalledAppsBecomeProcesses() {
        Context app = RuntimeEnvironment.getApplication();
        // The uids follow the Android naming u0_aN = 10000 + N, so the ps user u0_a61 is uid
        // 10061.
        install(app, "com.test.one", 10061);
        install(app, "com.test.two", 10062);
        ShellExecutor shell = ShellExecutor.getInstance();
        // The shell's `ps` prints an old Android process table for this test.
        shell.exec("ps() { printf '%s\\n'"
                + " 'USER PID PPID VSIZE RSS WCHAN PC NAME'"
                + " 'u0_a61 2001 190 1024 512 ffffffff 00000000 S com.test.one'"
                + " 'system 2002 2 1024 512 ffffffff 00000000 S com.test.two'"
                + " 'u0_a62 2003 190 1024 512 ffffffff S com.test.two'"
                + " 'u0_a62 2004 190 big 512 ffffffff 00000000 S com.test.two'"
                + " 'u0_a63 2005 190 1024 512 ffffffff 00000000 S com.test.absent'; }");
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = CleanerUtils.getRunningProcessesFromPs(app);
            assertEquals(1, processes.size());
            assertEquals(2001, processes.get(0).pid);
            assertEquals(10061, processes.get(0).uid);
            assertEquals("com.test.one", processes.get(0).processName);
        } finally {
            // Removing the function in finally keeps later tests on the shared shell from seeing
            // this table.
            shell.exec("unset -f ps");
        }
    }

    /**
     * The timeout fails the test instead of hanging it if the two threads block each other on the
     * shell.
     */
    @Test(timeout = 30000)
    public void callsFromTwoThreadsEachGetTheirOwnOutput() throws InterruptedException {
        ShellExecutor shell = ShellExecutor.getInstance();
        AtomicReference<String> wrong = new AtomicReference<>();
        Runnable echo = () -> {
            String name = Thread.currentThread().getName();
            for (int i = 0; i < 100; i++) {
                String out = shell.exec("echo " + name).toString();
                // Any output other than exactly this thread's own name and one newline means it
                // got the other thread's output or a mix of both.
                if (!out.equals(name + "\n")) {
                    wrong.set(out);
                }
            }
        };
        Thread first = new Thread(echo, "first");
        Thread second = new Thread(echo, "second");
        first.start();
        second.start();
        first.join();
        second.join();
        assertNull(wrong.get());
    }

    @Test
    public void xorCodecRoundTrips() {
        String text = "cleaner: 42 files";
        // XOR with the same key twice gives back the text, and decodeBase64Xor must undo the
        // Base64 layer before that second XOR.
        String coded = XorCodec.xorStrings(text, "k3y");
        assertEquals(text, XorCodec.xorStrings(coded, "k3y"));
        assertEquals(text, XorCodec.decodeBase64Xor(Base64.encodeToString(coded.getBytes(), Base64.DEFAULT), "k3y"));
    }

    private static void install(Context app, String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
