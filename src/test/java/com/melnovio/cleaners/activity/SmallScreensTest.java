/*
 * Drives the flows' shared done screen and two screens that only show a layout, checking each
 * against the app's own resources rather than fixed values. Every activity goes through start,
 * which first requires the manifest to resolve the explicit intent and then hands off to
 * Host.start. assertHome reads the next intent the screen started, waiting up to a second. colour
 * compares GradientDrawable fills, and texts walks the window's view tree to gather the visible
 * text.
 */
package com.melnovio.cleaners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.OverlayPermissionHintActivity;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The done screen of the cleaner, CPU and speed flows, and the two screens that only show a layout. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void doneScreenTakesTheFlowsColourAndTitleAndLeadsHome() throws Exception {
        // Each row pairs a flow key for newIntent with the action-bar title that flow must show.
        // Row i lines up with backgrounds[i], so the two arrays must keep the same order.
        String[][] flows = {
                {GlobalActivityDone.CLEANER, app.getString(R.string.title_cleaner)},
                {GlobalActivityDone.CPU, app.getString(R.string.cpu_cooler_title)},
                {GlobalActivityDone.SPEED, app.getString(R.string.title_speed_booster)}};
        int[] backgrounds = {R.drawable.background_green, R.drawable.background_yellow, R.drawable.background_orange};
        for (int i = 0; i < flows.length; i++) {
            GlobalActivityDone done = start(GlobalActivityDone.newIntent(app, flows[i][0]));
            assertEquals(flows[i][1], done.getSupportActionBar().getTitle().toString());
            // The expected colour is read from the resource drawable itself, so the test follows
            // changes to the resource. colour throws ClassCastException if the drawable is not a
            // GradientDrawable.
            int colour = colour(app.getDrawable(backgrounds[i]));
            assertEquals(colour, colour(done.findViewById(R.id.container).getBackground()));
            assertEquals(colour, colour(done.findViewById(R.id.statusBar).getBackground()));

            // All three exits are checked on the same activity: system back, the back icon and the
            // home menu item. Each one must lead to its own start of MainActivity.
            done.onBackPressed();
            assertHome(done);
            done.findViewById(R.id.back_icon).performClick();
            assertHome(done);
            // clickMenuItem returns whether the item was handled, so asserting it also proves the
            // home item is wired up.
            assertTrue(shadowOf(done).clickMenuItem(android.R.id.home));
            assertHome(done);
        }
    }

    @Test
    public void hintAndDeleteScreensShowTheirLayouts() throws Exception {
        // Only visible text counts, so these words must sit in a shown view. The substrings are
        // literal English, so the test depends on the default locale.
        assertTrue(texts(start(new Intent(app, DeleteDialog.class))).contains("Deleting"));
        assertTrue(texts(start(new Intent(app, OverlayPermissionHintActivity.class))).contains("over other apps"));
    }

    /** Starts a declared activity by its explicit intent. */
    private <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // resolveActivity returns null when the manifest declares no activity matching the
        // explicit intent, so an undeclared screen fails here with a clear assertion.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Host.start(intent);
    }

    private static void assertHome(Activity activity) {
        // Host.nextStarted can return null, as the CPU test relies on. A missing start therefore
        // throws NullPointerException at getComponent instead of failing the equality.
        assertEquals(MainActivity.class.getName(), Host.nextStarted(activity, 1000).getComponent().getClassName());
    }

    private static int colour(Drawable drawable) {
        // Only the fill's default colour is read, not its state colours. Two distinct drawables
        // with the same solid fill compare equal.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Starting at the decor view takes in both the action bar title and the content.
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible. Returning here prunes the
        // whole subtree, so text in GONE or INVISIBLE views never reaches the output.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextViews too, so their text is included. Each text ends with
        // a newline, so words from neighbouring views cannot join into a false match.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
