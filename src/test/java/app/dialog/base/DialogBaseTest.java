/*
 * Opens SpeedDialog twice over a MainActivity and checks how its dismiss listener responds to the
 * close button and to the action button.
 */
package app.dialog.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.dialog.feature.SpeedDialog;

import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogBaseTest {

    @Test
    public void onlyADismissThatIsNoCancellationReachesTheListener() {
        Host.device();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An array, so that the listener lambdas can raise the count.
        int[] told = {0};

        new SpeedDialog(activity).setDismissListener(() -> told[0]++).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_ibtn).performClick();
        // Idling the main looper runs anything the click posted before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        new SpeedDialog(activity).setDismissListener(() -> told[0]++).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_feature_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action button also closes the dialog and starts the speed-up flow, yet the count
        // stays at 1, so that path skips the listener.
        assertEquals(1, told[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SpeedUpActivityStep1Permission.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
