/*
 * Follows speed up from its permission screen through the loader, the app list and the cleaning
 * screen to the done screen. Apps supplies the installed and running packages and the usage
 * access. setUp installs one idle app and marks two others as running, so the list must show only
 * the two running apps. The second test opens the cleaning screen directly and checks the packages
 * it records in the CleanHistory preferences.
 */
package com.melnovio.cleaners.activity.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.Apps;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.clean.CleanerActivityHintPermission;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.clean.category.CleanCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Speed up, started as the main screen starts it, with usage access granted from its settings. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Apps.launched();
        // Installed but not running, so it must not appear in the list.
        Apps.install("com.example.idle", "Idle", 1000, 0);
        Apps.running("com.example.game");
        Apps.running("com.example.chat");
    }

    @Test
    public void grantedAccessListsRunningAppsAndKillsOnlyTheCheckedOnes() throws Exception {
        ActivityController<SpeedUpActivityStep1Permission> permission =
                Robolectric.buildActivity(SpeedUpActivityStep1Permission.class,
                        new Intent(app, SpeedUpActivityStep1Permission.class)).setup();
        // Continue starts both the usage-access settings page and the hint screen.
        permission.get().findViewById(R.id.btn_continue).performClick();
        // the hint goes on top of the settings page (the latest started comes first)
        assertEquals(CleanerActivityHintPermission.class.getName(),
                Host.nextStarted(permission.get(), 1000).getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Host.nextStarted(permission.get(), 1000).getAction());
        // The screen is stopped, as it would be behind the settings page; once access is granted
        // it starts itself again within 5 s.
        permission.pause().stop();
        Apps.grantUsageAccess();
        assertEquals(SpeedUpActivityStep1Permission.class.getName(),
                Host.nextStarted(permission.get(), 5000).getComponent().getClassName());
        // Restarted and resumed with access, it goes on to the loader.
        permission.restart().resume();

        // Host.nextStarted waits up to the given milliseconds for the screen's next start, and
        // Host.start opens that start.
        SpeedUpActivityStep2Loader loader = Host.start(Host.nextStarted(permission.get(), 1000));
        SpeedUpActivityStep3Main main = Host.start(Host.nextStarted(loader, 10000));
        Host.waitFor(500, () -> false);
        List<String> texts = Apps.texts(main);
        assertTrue(texts.contains("com.example.game") && texts.contains("com.example.chat"));
        assertFalse(texts.contains("com.example.idle"));

        // the header box sets every child; then only the first app is checked again
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Position 0 is the header box. After clicking it, neither app row is checked; then row 1
        // alone is checked.
        box(list, 0).performClick();
        Host.waitFor(200, () -> false);
        assertFalse(box(list, 1).isChecked() || box(list, 2).isChecked());
        box(list, 1).performClick();
        Host.waitFor(200, () -> false);
        // Row order is not fixed, so the total expected on the clean button follows whichever app
        // ended up in row 1.
        String checked = ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.additional_text)).getText().toString();
        assertTrue(Apps.texts(main).contains(app.getString(R.string.clean_button_prefix)
                + (checked.equals("com.example.game") ? "2.93 KB" : "1.95 KB")));

        main.findViewById(R.id.btn_clean).performClick();
        SpeedUpActivityStep4Done cleaning = Host.start(Host.nextStarted(main, 1000));
        Intent done = Host.nextStarted(cleaning, 30000);
        // The done screen is told it comes from a memory clean, and the app killed in the
        // background is the one left checked.
        assertEquals(CleanCategory.MEMORY_APP, done.getSerializableExtra(GlobalActivityDoneNew.ARG_FROM));
        assertEquals(checked, shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage());
    }

    @Test
    public void thePackagesOfEveryGroupAreRecorded() throws Exception {
        // Two MEMORY_APP groups, one per package, each holding a single JunkInfo.
        ArrayList<JunkGroup> groups = new ArrayList<>();
        for (String packageName : new String[] {"com.example.game", "com.example.chat"}) {
            groups.add(new JunkGroup(packageName, CleanCategory.MEMORY_APP,
                    Arrays.asList(new JunkInfo(packageName, packageName, 1000))));
        }
        SpeedUpActivityStep4Done cleaning = Host.start(new Intent(app, SpeedUpActivityStep4Done.class)
                .putExtra("JUNK_GROUPS", groups));
        // Waits for the cleaning screen to move on before its saved history is read.
        Host.nextStarted(cleaning, 30000);
        // Both packages end up in the MEMORY_APP set of the CleanHistory preferences.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.chat")),
                app.getSharedPreferences("CleanHistory", Context.MODE_PRIVATE).getStringSet("MEMORY_APP", null));
    }

    /**
     * Returns the checkbox of the row at that adapter position. The row must already be bound, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static CheckBox box(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check_box);
    }
}
