/*
 * Runs the security scan from SecurityActivityStep1Loader through SecurityActivityStep2Main to the
 * main screen. The loader shows its app-scan phase and then its hack phase. It then starts the
 * result screen with the clipboard text and an app count as extras, and the test opens that screen
 * with Host.start.
 */
package com.melnovio.cleaners.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Security scan, started as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {

    @Test
    public void threePhasesPassClipboardAndAppCountToTheResultWhichReturnsToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Apps.launched();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "card 1234"));

        // The first phase shows the app-scan text and its animation.
        SecurityActivityStep1Loader loader = Host.start(new Intent(app, SecurityActivityStep1Loader.class));
        assertTrue(Apps.texts(loader).contains(app.getString(R.string.security_scan_apps)));
        assertEquals(View.VISIBLE, loader.securityAnimation.getVisibility());
        // Waits up to 10 s for the hack-phase text; then the hack animation shows and the virus
        // animation stays hidden.
        assertTrue(Host.waitFor(10000, () -> Apps.texts(loader).contains(app.getString(R.string.security_scan_hack))));
        assertEquals(View.VISIBLE, loader.hackAnimation.getVisibility());
        assertEquals(View.INVISIBLE, loader.virusAnimation.getVisibility());

        // Allows up to 30 s for the loader to start the result, which carries the clipboard text
        // unchanged.
        Intent result = Host.nextStarted(loader, 30000);
        assertEquals("card 1234", result.getStringExtra("CLIPBOARD_TEXT"));
        assertEquals(2, result.getIntExtra("APP_COUNT", 0));
        SecurityActivityStep2Main main = Host.start(result);
        // The result screen returns to the main screen within 10 s.
        assertEquals(MainActivity.class.getName(), Host.nextStarted(main, 10000).getComponent().getClassName());
    }
}
