/*
 * Shows the final screen of the security flow. After the init check it sets up the toolbar with an
 * up arrow and registers a listener on the done animation. When that animation ends,
 * CleanerUtils.startMainActivity is called. A banner ad is attached and shown on every resume and
 * hidden on every pause.
 */
package com.melnovio.cleaners.activity.security;

import android.animation.Animator;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.ads.max.BannerAds;

public class SecurityActivityStep2Main extends SpeedAbstractActivity {
    public LottieAnimationView doneAnim;
    public LinearLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any view or the toolbar is set up when initialisation has not happened.
        if (!SplashActivity.isInit(this)) {
            return;
        }

        Analytics.logEvent("SHOW_SECURITY_2_ACTIVITY");

        setContentView(R.layout.activity_security_step2_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.security_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        doneAnim = findViewById(R.id.security_done_anim);

        String clipboard_text = getIntent().getStringExtra("CLIPBOARD_TEXT");
        // Falls back to 0 when the extra is missing.
        int appCount = getIntent().getIntExtra("APP_COUNT", 0);
        bannerContainer = findViewById(R.id.banner_container);

        doneAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the animation is the only automatic way on from this screen.
                CleanerUtils.startMainActivity(SecurityActivityStep2Main.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow enabled above closes this screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the banner while the screen is not in the foreground. It is shown again in
        // onResume.
        BannerAds.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is attached to the container on each resume, before show() is called.
        BannerAds.attachToLayout(this, bannerContainer);
        BannerAds.show();
    }
}
