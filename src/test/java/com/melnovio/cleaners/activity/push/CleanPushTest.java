/*
 * Runs every AlarmMessage through both push screens. CleanPushActivity shows its texts and
 * background; its button starts CleanPushActivity2Done, which runs the message's task and then
 * opens the main screen. All done screens are started first and then waited on together. A folder
 * planted under external storage for a package that is not installed lets the test check that a
 * task deleted it.
 */
package com.melnovio.cleaners.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.melnovio.cleaners.AlarmBroadcastReceiver.AlarmMessage;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens every push opens: CleanPushActivity, then CleanPushActivity2Done running the push's
 * task up to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanPushTest {

    /**
     * Each message type shows its texts and background, its done screen runs its task, shows the
     * finish state and opens the main screen; DELETE_APP's task deletes the app's folder.
     */
    @Test
    public void everyPushFinishesOnMainScreen() throws Exception {
        // The tasks sleep for seconds each; here they run side by side rather than one by one.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Application app = RuntimeEnvironment.getApplication();
        // Planted under Android/data for com.example.gone with a file inside, so the deletion must
        // remove a non-empty folder.
        File appData = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.gone");
        assertTrue(new File(appData, "cache").mkdirs() && new File(appData, "cache/junk.tmp").createNewFile());
        List<CleanPushActivity2Done> running = new ArrayList<>();
        for (AlarmMessage message : AlarmMessage.values()) {
            Intent push = new Intent(app, CleanPushActivity.class)
                    .putExtra("type", message.name()).putExtra("packageName", message == AlarmMessage.CHECK_APP ? app.getPackageName() : "com.example.gone");
            CleanPushActivity screen = Robolectric.buildActivity(CleanPushActivity.class, push).setup().get();
            // The message name is the failure text, so a failing assert names its message.
            assertNotEquals(message.name(), "", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
            assertNotEquals(message.name(), "", ((TextView) screen.findViewById(R.id.b)).getText().toString());
            assertNotNull(message.name(), screen.findViewById(R.id.container).getBackground());
            screen.findViewById(R.id.b).performClick();
            // Host.start opens the started done screen at once, so its task runs alongside the
            // others.
            running.add(Host.start(shadowOf(screen).getNextStartedActivity()));
        }
        // Allows up to 90 seconds in all, because each task sleeps for seconds.
        Host.waitFor(90000, () -> running.stream().allMatch(CleanPushActivity2Done::isFinishing));
        for (CleanPushActivity2Done done : running) {
            assertEquals(done.getIntent().getStringExtra("type"), View.VISIBLE, done.getFinishLayout().getVisibility());
            assertTrue(done.getIntent().getStringExtra("type"), done.isFinishing());
            // Each finished screen started one main screen; these starts are read one after
            // another from the application's queue.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The planted folder is gone once DELETE_APP's task has run.
        assertFalse(appData.exists());
    }
}
