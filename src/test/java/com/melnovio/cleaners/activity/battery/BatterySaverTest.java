/*
 * Follows the battery saver from its loader to the done screen. Apps.launched is called first, and
 * the loader must find the two example packages among its results. The loader passes what it found
 * to step 2 as a serialized list of JunkGroup under JUNK_GROUPS. Step 2 works through the packages
 * and then starts GlobalActivityDoneNew with BATTERY_APP as ARG_FROM.
 */
package com.melnovio.cleaners.activity.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.clean.category.CleanCategory;
import app.cleaner.util.CleanerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Battery saver, started as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Test
    public void loaderFindsAppsThenStopsThemOneByOneAndOpensTheDoneScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Apps.launched();

        BatteryActivityStep1Loader loader = Host.start(new Intent(app, BatteryActivityStep1Loader.class));
        Intent next = Host.nextStarted(loader, 10000);
        @SuppressWarnings("unchecked")
        List<JunkInfo> found = ((List<JunkGroup>) next.getSerializableExtra("JUNK_GROUPS")).get(0).getItems();
        List<String> packages = new ArrayList<>();
        for (JunkInfo info : found) packages.add(info.getPackageName());
        assertTrue(packages.contains("com.example.game") && packages.contains("com.example.chat"));

        BatteryActivityStep2Done stopping = Host.start(next);
        // Stopping goes through the apps before the done screen opens, so up to 30 s is allowed.
        Intent done = Host.nextStarted(stopping, 30000);
        assertEquals(CleanCategory.BATTERY_APP, done.getSerializableExtra(GlobalActivityDoneNew.ARG_FROM));
        // The last package found must be the one shown on screen and also the last one passed to
        // the ActivityManager's background kill. This proves the loop reached the end of the list.
        String last = packages.get(packages.size() - 1);
        assertEquals(last, ((TextView) stopping.findViewById(R.id.tvTitleApplication)).getText().toString());
        assertEquals(last, shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage());
        // A completed run must leave the BATTERY_APP cache marked valid.
        assertTrue(CleanerUtils.isCacheValid(CleanCategory.BATTERY_APP));
    }
}
