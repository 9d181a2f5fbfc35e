/*
 * Starts the debugger activity from its manifest entry, asks it to start a second activity, then
 * creates that activity twice from the same intent. The consumer passed to startActivity must be
 * called once, with the first instance only, so a second creation is not handed over again.
 */
package com.applovin.impl.mediation.debugger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.activity.DeleteDialog;

import lib.common.activity.events.ActivityLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The debugger screen starts another one and hands it to the consumer once it is created. */
@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerTest {

    @Test
    public void startedActivityReachesTheConsumerOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediationDebuggerActivity.class);
        // Fails early if the manifest does not declare the debugger activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        MediationDebuggerActivity debugger = Host.start(intent);

        List<DeleteDialog> ready = new ArrayList<>();
        // ready::add records every delivery, so the list's size counts how often the consumer was
        // called.
        debugger.startActivity(DeleteDialog.class, new ActivityLifecycleManager(app), ready::add);
        Intent next = Host.nextStarted(debugger, 1000);
        DeleteDialog first = Host.start(next);
        // A second instance from the same intent must not reach the consumer.
        Host.start(next);

        assertEquals(1, ready.size());
        assertSame(first, ready.get(0));
    }
}
