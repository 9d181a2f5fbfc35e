/*
 * One static flag is shared by every subclass: resume sets it and pause clears it. Moving between
 * two app screens pauses the old one before resuming the new, so the flag ends true.
 */
package com.melnovio.cleaners;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. isActive is true while one of them is in the foreground, so an
 * interstitial is only shown over the app itself.
 */
public class SpeedAbstractActivity extends AppCompatActivity {

    public static boolean isActive;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }
}
