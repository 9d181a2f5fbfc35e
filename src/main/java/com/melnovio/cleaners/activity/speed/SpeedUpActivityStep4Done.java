/*
 * Final step of the speed-up flow. A start animation plays while ClearJunkTask works on a worker
 * thread. For each checked MEMORY_APP item, if that category is whitelisted, it posts the package
 * name to liveDataPkg, pauses, then kills the package's background process. It records packages in
 * CleanHistory and waits for interstitial initialisation. Back on the main thread the start
 * animation is swapped for the done animation. When that ends, an interstitial is shown and its
 * callback opens the shared done screen. The ad load begins in onPreExecute, so it overlaps the
 * cleaning work.
 */
package com.melnovio.cleaners.activity.speed;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.ads.max.InterstitialAds;
import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.clean.category.CleanCategory;
import app.cleaner.util.CleanHistory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpeedUpActivityStep4Done extends SpeedAbstractActivity {

    public LottieAnimationView doneAnim, startAnim;
    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();
    public TextView txtPkg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_speed_step4_done);
        CleanerUtils.setupTransparentStatusBar(getWindow());
        Analytics.logEvent("SHOW_SPEED_4_ACTIVITY");

        txtPkg = findViewById(R.id.txtPkg);
        startAnim = findViewById(R.id.start_anim);
        doneAnim = findViewById(R.id.done_anim);
        liveDataPkg.observe(this, pkg -> {
            if (pkg != null) {
                txtPkg.setText(pkg);
            }
        });

        // This may be null; doInBackground skips the cleaning loop in that case and only waits for
        // the ads.
        List<JunkGroup> categories = (List<JunkGroup>) getIntent().getExtras().getSerializable("JUNK_GROUPS");

        doneAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The done screen is opened from the ad's completion callback, and this activity
                // is not finished here.
                InterstitialAds.showAd(InterstitialAds.InterstitialType.ADDITIONAL, () -> startActivity(GlobalActivityDoneNew.newIntent(SpeedUpActivityStep4Done.this, CleanCategory.MEMORY_APP)));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ClearJunkTask task = new ClearJunkTask(this);
        // The list is passed as the single varargs element, read back as lists[0].
        task.execute(categories);
    }

    /**
     * The empty body disables back while cleaning and the animations run.
     */
    @Override
    public void onBackPressed() {
    }

    public class ClearJunkTask extends AsyncTask<List<JunkGroup>, Void, Void> {

        public Context context;

        public ClearJunkTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(List<JunkGroup>... lists) {
            if (lists[0] != null) {
                // One set gathers every group's packages, so each save keeps the earlier groups.
                Set<String> packages = new HashSet<>();
                for (JunkGroup group : lists[0]) {
                    // Marked done once per group, before that group's packages are collected.
                    CleanerUtils.markCached(CleanCategory.MEMORY_APP);
                    for (JunkInfo item : group.getItems()) {
                        // Killing needs all three conditions; after Skip in Step1, MEMORY_APP was
                        // never whitelisted there, so no process is killed, yet every package is
                        // still recorded below.
                        if (item.isChecked() && group.getCategory() == CleanCategory.MEMORY_APP
                                && CleanerUtils.isWhitelisted(CleanCategory.MEMORY_APP)) {
                            liveDataPkg.postValue(item.getPackageName());
                            // short pause so the current package name is visible
                            try {
                                // The pause is per killed item: 20 checked items add about two
                                // seconds before the done animation.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            CleanerUtils.killBackgroundProcess(context, item.getPackageName());
                        }

                        // Every item is added, whether checked or killed.
                        packages.add(item.getPackageName());
                    }

                    // Saved once per group, with the packages of every group so far.
                    CleanHistory.saveCleaned(context, packages, CleanCategory.MEMORY_APP);
                }
            }

            // This blocks the worker thread, so onPostExecute and the done animation wait until
            // interstitial initialisation finishes.
            InterstitialAds.waitForInit();

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so loading begins while
            // processes are being killed.
            InterstitialAds.loadAd();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The start animation is stopped and hidden before the done animation plays; its end
            // triggers the ad and navigation set up in onCreate.
            startAnim.cancelAnimation();
            startAnim.setVisibility(View.GONE);
            doneAnim.setVisibility(View.VISIBLE);
            doneAnim.playAnimation();
        }
    }
}
