/*
 * Runs the feedback screen against a local server whose URL reaches the app through the
 * cleaner.feedback.url system property. The tests check the posted JSON, the result code, and the
 * snackbars for a short message or a failed send. setUp starts the server on a free port before
 * each test; tearDown clears the property, stops the server and resets the splash flag, so no test
 * leaks state into the next. The about test also follows the description tap to the policy screen.
 */
package com.melnovio.cleaners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.R;

import feedback.FeedbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Feedback through the stand-in server, and the about screen with its policy page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the real one.
        server = new FeedbackServer(0);
        System.setProperty("cleaner.feedback.url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("cleaner.feedback.url");
        server.stop();
        // aboutShowsVersionAndOpensPolicy sets this static flag, and it would otherwise stay set
        // for later tests in the same JVM.
        SplashActivity.init = false;
    }

    @Test
    public void feedbackIsPostedAndClosesWithOk() throws Exception {
        // commit rather than apply, so the CLICK_ID is written before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("CLICK_ID", "click-42").commit();
        ReviewActivity activity = Host.start(ReviewActivity.newIntent(RuntimeEnvironment.getApplication()));
        send(activity, "me@mail.test", "The cleaner works well on my phone");

        // Finishing signals that the post got its answer; 10 s allows for the real network thread.
        assertTrue(Host.waitFor(10000, activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, server.received.size());
        JSONObject json = new JSONObject(server.received.get(0));
        // The stored CLICK_ID is sent under the key androidId.
        assertEquals("click-42", json.getString("androidId"));
        assertEquals("me@mail.test", json.getString("email"));
        assertEquals("The cleaner works well on my phone", json.getString("body"));
    }

    @Test
    public void shortMessageAndFailedSendsShowSnackbars() throws Exception {
        ReviewActivity activity = Host.start(ReviewActivity.newIntent(RuntimeEnvironment.getApplication()));
        View button = activity.findViewById(R.id.saveButton);
        String tooShort = activity.getString(R.string.feedback_message_short);
        String error = activity.getString(R.string.feedback_send_err);

        send(activity, "me@mail.test", "too short");
        // "too short" is below the length the screen accepts, so the short-message text shows and
        // nothing is posted.
        assertTrue(Host.waitFor(5000, () -> showing(activity, tooShort)));
        // The button stays clickable because no send began.
        assertTrue(button.isClickable());

        // An answer other than 200, then no answer at all.
        System.setProperty("cleaner.feedback.url", server.url().replace(FeedbackServer.PATH, "/missing"));
        for (int i = 0; i < 2; i++) {
            // Five seconds of looper time lets the previous snackbar expire, so each pass starts
            // from a clear screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(showing(activity, error) || showing(activity, tooShort));
            send(activity, "me@mail.test", "A message that is long enough to send");
            // The button is disabled while a send is in flight.
            assertFalse(button.isClickable());
            assertTrue(Host.waitFor(10000, () -> showing(activity, error)));
            assertTrue(button.isClickable());
            // Stopping after the first pass makes the second send get no answer at all.
            server.stop();
        }
        assertFalse(activity.isFinishing());
        // Neither the wrong path nor the stopped server recorded a body.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void aboutShowsVersionAndOpensPolicy() throws Exception {
        SplashActivity.init = true;
        AboutActivity about = Host.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        // The text must equal the app's version name, "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        about.findViewById(R.id.about_description).performClick();
        Intent next = Host.nextStarted(about, 1000);
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Host.start(next);
        assertFalse(policy.isFinishing());
        // The policy page's text begins with its title.
        assertTrue(((TextView) policy.findViewById(R.id.content_text)).getText().toString()
                .startsWith("Privacy Policy"));
    }

    private static void send(Activity activity, String email, String message) {
        ((EditText) activity.findViewById(R.id.text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.text_message)).setText(message);
        activity.findViewById(R.id.saveButton).performClick();
    }

    private static boolean showing(Activity activity, String text) {
        return showing(activity.getWindow().getDecorView(), text);
    }

    private static boolean showing(View view, String text) {
        // isShown requires the view and all its ancestors to be visible, so text inside a hidden
        // snackbar does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showing(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
