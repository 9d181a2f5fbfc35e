/*
 * Installs two user apps and one system app, opens the all-apps screen, and checks that only user
 * apps are listed, largest APK first, with their summed size shown. It then presses delete on a
 * list row and answers the uninstall request with RESULT_OK. Finally it checks that the app drops
 * off the list and the total shrinks.
 */
package com.melnovio.cleaners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** All apps, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppControllTest {

    @Test
    public void listsUserAppsLargestFirstAndDropsTheUninstalledOne() throws Exception {
        Apps.launched();
        Apps.install("com.example.system", "System", 9000, ApplicationInfo.FLAG_SYSTEM);

        AppControllActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), AppControllActivity.class));
        // A condition that is always false runs the full 500 ms, so the loading of sizes can
        // finish and reach the list.
        Host.waitFor(500, () -> false);
        List<String> texts = Apps.texts(screen);
        assertTrue(texts.indexOf("Game") >= 0 && texts.indexOf("Game") < texts.indexOf("Chat"));
        assertFalse(texts.contains("System"));
        TextView total = screen.findViewById(R.id.text_memory);
        // 2000 + 3000 = 5000 bytes, and 5000 / 1024 is about 4.88, so sizes are shown in units of
        // 1024 bytes with two decimals.
        assertEquals("4.88 KB", total.getText().toString());

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Adapter position 1 holds Game here, as the uninstall data checked below confirms.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_button_app).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.game", uninstall.intent.getDataString());
        assertEquals(563, uninstall.requestCode);
        // Feeds RESULT_OK back the way the system would after an uninstall.
        shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        Host.waitFor(500, () -> false);
        assertFalse(Apps.texts(screen).contains("Game"));
        // Only Chat's 2000 bytes remain: 2000 / 1024 is about 1.95.
        assertEquals("1.95 KB", total.getText().toString());
    }
}
