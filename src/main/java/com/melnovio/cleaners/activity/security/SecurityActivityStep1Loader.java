/*
 * Runs a staged loading screen before the second security step. LoadTask works on a background
 * thread: it waits three seconds, reads the clipboard text, switches to the virus stage, and scans
 * the installed apps, while scanAllApps receives liveDataPkg, whose observer writes each value
 * into statusText2. It then switches to the hack stage and waits for ad initialisation. Every view
 * change from the worker thread is posted with runOnUiThread. When the task finishes, start()
 * shows an interstitial, and its callback opens SecurityActivityStep2Main with the clipboard text
 * and the app count.
 */
package com.melnovio.cleaners.activity.security;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.ads.max.InterstitialAds;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SecurityActivityStep1Loader extends SpeedAbstractActivity {
    public LottieAnimationView securityAnimation;
    public LottieAnimationView virusAnimation;
    public LottieAnimationView hackAnimation;
    public TextView statusText;
    public TextView statusText2;
    public ImageView securityImage;
    public ImageView virusImage;
    public ImageView hackImage;

    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();

    /**
     * As an inner, non-static class, the task reaches the activity's views, getSystemService and
     * runOnUiThread directly.
     */
    public class LoadTask extends AsyncTask<Void, Void, LoadResult> {

        /**
         * An interruption is printed and swallowed, so the sleep just ends early and the steps
         * after it carry on.
         */
        public final void sleepSeconds(int seconds) {
            try {
                TimeUnit.SECONDS.sleep(seconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public LoadTask(Context context) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the background work starts, so the ad loads while
            // the scan stages play.
            InterstitialAds.loadAd();
        }

        @Override
        public LoadResult doInBackground(Void... voids) {

            // The three-second pause keeps the first stage on screen before anything else happens.
            sleepSeconds(3);

            LoadResult result = new LoadResult();

            try {
                // Any exception while reading the clipboard is only printed, and null or empty
                // text is skipped. In both cases clipboardText stays null.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence data = clipboard.getText();
                if (data != null) {
                    if (data.length() != 0) {
                        result.setClipboardText(data.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The swap is posted because doInBackground is off the UI thread. Making statusText2
            // visible is what lets the observer start writing values into it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    securityAnimation.pauseAnimation();
                    securityAnimation.setVisibility(View.INVISIBLE);

                    virusAnimation.setVisibility(View.VISIBLE);
                    virusAnimation.resumeAnimation();

                    statusText.setText(getString(R.string.security_scan_virus));

                    statusText2.setVisibility(View.VISIBLE);
                }
            });

            // scanAllApps gets liveDataPkg as well. The size of the list it returns becomes the
            // app count passed on to step 2.
            List<JunkInfo> list = CleanerUtils.scanAllApps(getPackageManager(), liveDataPkg);

            result.setAppCount(list.size());

            // A package that cannot be found is printed, and the loop carries on with the next
            // item.
            for (JunkInfo item : list) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(item.getPackageName(), PackageManager.GET_PERMISSIONS);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding statusText2 first stops the observer from writing any further values
                    // into it.
                    statusText2.setVisibility(View.GONE);

                    virusAnimation.setVisibility(View.INVISIBLE);
                    virusAnimation.pauseAnimation();

                    hackAnimation.setVisibility(View.VISIBLE);
                    hackAnimation.resumeAnimation();

                    statusText.setText(getString(R.string.security_scan_hack));
                }
            });

            // This blocks the worker thread, not the UI, until the ad setup finishes. The hack
            // stage stays on screen meanwhile.
            InterstitialAds.waitForInit();

            // These runnables are posted to the main thread before doInBackground returns, so they
            // run before onPostExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hackAnimation.setVisibility(View.INVISIBLE);
                    hackAnimation.pauseAnimation();
                }
            });

            return result;
        }

        @Override
        public void onPostExecute(LoadResult loadResult) {
            super.onPostExecute(loadResult);
            // onPostExecute runs on the UI thread, which showAd and startActivity need.
            start(loadResult);
        }
    }

    /**
     * The clipboard text may be null here. Bundle.putString stores the null, and step 2 reads it
     * back as null.
     */
    private void start(LoadResult loadResult) {
        InterstitialAds.showAd(InterstitialAds.InterstitialType.ADDITIONAL, new InterstitialAds.Callback() {
            @Override
            public void run() {
                Intent intent = new Intent(SecurityActivityStep1Loader.this, SecurityActivityStep2Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putString("CLIPBOARD_TEXT", loadResult.getClipboardText());
                // appCount has no getter, so the private field is read directly. An enclosing
                // class may do this with its inner class's fields.
                bundle.putInt("APP_COUNT", loadResult.appCount);

                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When initialisation has not happened, onCreate returns before the layout is set or the
        // task is started.
        if (!SplashActivity.isInit(this)) {
            return;
        }

        Analytics.logEvent("SHOW_SECURITY_1_ACTIVITY");

        setContentView(R.layout.activity_security_step1_loader);
        CleanerUtils.setupTransparentStatusBar(getWindow());

        securityAnimation = findViewById(R.id.security_animation_view);
        virusAnimation = findViewById(R.id.virus_animation_view);
        hackAnimation = findViewById(R.id.hack_animation_view);

        securityImage = findViewById(R.id.security_image_view);
        virusImage = findViewById(R.id.virus_image_view);
        hackImage = findViewById(R.id.hack_image_view);

        statusText = findViewById(R.id.status_text);
        statusText2 = findViewById(R.id.status_text2);
        statusText.setText(getString(R.string.security_scan_apps));

        // The observer follows this activity's lifecycle. The non-short-circuit & evaluates both
        // operands, but the result is the same as &&. Text changes only while statusText2 is
        // visible, that is, during the virus stage.
        liveDataPkg.observe(this, s -> {
            boolean statusText2Visible = statusText2.getVisibility() == View.VISIBLE;
            if (s != null & statusText2Visible) {
                statusText2.setText(s);
            }
        });

        // The task starts last because both its background code and its UI runnables use the views
        // looked up above.
        LoadTask loadTask = new LoadTask(this);
        loadTask.execute();
    }

    @Override
    public void onBackPressed() {
        //disable back key
    }

    /**
     * Carries the clipboard text and the app count from doInBackground to onPostExecute. The
     * clipboard text stays null unless non-empty text was found.
     */
    public class LoadResult {
        private String clipboardText;
        private int appCount;

        public LoadResult() {
        }

        public String getClipboardText() {
            return clipboardText;
        }

        public void setClipboardText(String clipboardText) {
            this.clipboardText = clipboardText;
        }

        public void setAppCount(int appCount) {
            this.appCount = appCount;
        }
    }
}
