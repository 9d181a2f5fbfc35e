/*
 * Launches the splash as the platform would and follows every activity it starts, until a
 * non-splash screen appears or nothing more is started within 30 seconds. It then lets the final
 * screen settle, prints its visible texts, lays it out at 1080 by 1920 pixels and writes a PNG of
 * it. Native graphics mode makes the canvas draw real pixels.
 */
package com.melnovio.cleaners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.cleaners.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the Application from the manifest, then the launcher activity),
 * follows the splash to the screen it opens, prints that screen's visible texts and saves a
 * picture of it to target/launch.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Host.device();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each pass waits up to 30 s for the current activity to start the next one; null ends the
        // loop on the current activity.
        while ((next = Host.nextStarted(activity, 30000)) != null) {
            System.out.println("started " + next.getComponent().getClassName());
            activity = Host.start(next);
            // A splash may start another splash, so only a screen of a different kind ends the
            // chain.
            if (!(activity instanceof SplashActivity)) break;
        }
        // A condition that is always false makes waitFor run the full second, giving the reached
        // screen time to load its content.
        Host.waitFor(1000, () -> false);
        System.out.println("reached " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Exact measure specs force the size of the screenshot, 1080 by 1920, whatever the view
        // would ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // The same walk as Apps.collect, but each text is printed as it is found.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
