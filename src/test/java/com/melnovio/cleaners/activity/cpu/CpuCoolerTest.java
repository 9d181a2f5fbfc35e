/*
 * Runs the CPU cooler from its permission screen with usage access skipped. The run goes through
 * the app list and cooling to the done screen and its suggestions, then repeats. Cooling must
 * record the packages under CPU_APP in the CleanHistory preferences and start the done screen
 * exactly once. The second run in the same test must go straight from the loader to
 * GlobalActivityDoneNew.
 */
package com.melnovio.cleaners.activity.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission;

import app.clean.category.CleanCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CPU cooler, started as the main screen starts it, with usage access refused. */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Apps.launched();
    }

    @Test
    public void skipCoolsTheAppsFoundThenDoneScreenSuggestsTheOtherFeatures() throws Exception {
        Activity permission = Host.start(new Intent(app, CpuActivity1Permission.class));
        permission.findViewById(R.id.btn_skip).performClick();
        Activity loader = Host.start(Host.nextStarted(permission, 1000));
        Intent list = Host.nextStarted(loader, 10000);
        assertEquals(CpuActivity3Main.class.getName(), list.getComponent().getClassName());

        Activity main = Host.start(list);
        // The condition is never true, so this waits the full 500 ms to give the list time to fill
        // before its texts are read.
        Host.waitFor(500, () -> false);
        // The screen shows the apps' labels, so the test looks for "Game" and "Chat" rather than
        // the package names.
        assertTrue(Apps.texts(main).contains("Game"));
        assertTrue(Apps.texts(main).contains("Chat"));
        main.findViewById(R.id.btn_clean).performClick();
        Activity cleaning = Host.start(Host.nextStarted(main, 1000));
        // Up to 30 s is allowed for cooling to finish and open the done screen.
        Intent done = Host.nextStarted(cleaning, 30000);
        assertEquals(CleanCategory.CPU_APP, done.getSerializableExtra(GlobalActivityDoneNew.ARG_FROM));
        assertTrue(app.getSharedPreferences("CleanHistory", 0)
                .getStringSet("CPU_APP", null).contains("com.example.game"));
        // the no-fill interstitial lets the flow go on once, not twice
        assertNull(Host.nextStarted(cleaning, 1000));

        Activity doneScreen = Host.start(done);
        Toolbar toolbar = doneScreen.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.cpu_cooler_donetext), toolbar.getTitle().toString());
        // The toolbar's fill is compared with a fixed ARGB value, so any change to the done
        // screen's colour must be mirrored here.
        assertEquals(0xFF26C6DA, ((GradientDrawable) toolbar.getBackground()).getColor().getDefaultColor());
        Host.waitFor(500, () -> false);
        RecyclerView prompts = doneScreen.findViewById(R.id.rv);
        // Row 1 of the suggestion list must lead to the speed-up flow, so the test depends on the
        // list's order. findViewHolderForAdapterPosition returns null if that row is not laid out.
        prompts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(SpeedUpActivityStep1Permission.class.getName(),
                shadowOf(doneScreen).getNextStartedActivity().getComponent().getClassName());

        // cooled within the hour: the next run skips the scan
        permission = Host.start(new Intent(app, CpuActivity1Permission.class));
        permission.findViewById(R.id.btn_skip).performClick();
        loader = Host.start(Host.nextStarted(permission, 1000));
        // Only the class is checked: the loader goes to the done screen instead of the app list.
        assertEquals(GlobalActivityDoneNew.class.getName(),
                Host.nextStarted(loader, 10000).getComponent().getClassName());
    }
}
