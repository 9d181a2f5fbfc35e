/*
 * Final CPU step. A JunkCleanTask records each app of the passed groups in CleanHistory while
 * showing their names, and the start animation plays until the task is done. The task starts
 * loading an interstitial in onPreExecute and waits in the background on
 * InterstitialAds.waitForInit; onPostExecute then swaps in the done animation. When that animation
 * ends the interstitial is shown, and its callback opens the global done screen for CPU_APP.
 */
package com.melnovio.cleaners.activity.cpu;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.ads.max.InterstitialAds;
import app.cleaner.util.Analytics;
import app.cleaner.util.CleanHistory;
import app.cleaner.util.CleanerUtils;
import app.clean.category.CleanCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CpuActivity4Done extends SpeedAbstractActivity {

    public LottieAnimationView startAnim;
    public LottieAnimationView doneAnim;

    /**
     * Written from the background thread with postValue, so the observer updates txtPkg on the
     * main thread, skipping nulls.
     */
    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();
    public TextView txtPkg;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SplashActivity.isInit(CpuActivity4Done.this)) {
            return;
        }
        setContentView(R.layout.activity_cpu_step4_done);

        CleanerUtils.setupTransparentStatusBar(getWindow());
        Analytics.logEvent("SHOW_CPU_4_ACTIVITY");

        startAnim = findViewById(R.id.start_anim);
        doneAnim = findViewById(R.id.done_anim);

        txtPkg = findViewById(R.id.txtPkg);
        liveDataPkg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s != null) {
                    txtPkg.setText(s);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // May be null; the task then records nothing and only waits.
        final List<JunkGroup> junkGroups = (List<JunkGroup>) bundle.getSerializable("JUNK_GROUPS");

        // Only onAnimationEnd does work. The done animation starts in onPostExecute, so the ad and
        // the done screen always come after the recording.
        doneAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator)
            {
                InterstitialAds.showAd(InterstitialAds.InterstitialType.ADDITIONAL, new InterstitialAds.Callback() {
                    @Override
                    public void run()
                    {
                        // Runs from the ad callback; this activity is not finished here.
                        startActivity(GlobalActivityDoneNew.newIntent(CpuActivity4Done.this, CleanCategory.CPU_APP));
                    }
                });
            }
        });

        JunkCleanTask junkCleanTask = new JunkCleanTask(this);
        junkCleanTask.execute(junkGroups);
    }

    public class JunkCleanTask extends AsyncTask<List<JunkGroup>, Void, Void> {

        public Context context;

        public JunkCleanTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(List<JunkGroup>... junkGroups) {
            // A null list skips straight to waiting for the ad.
            if (junkGroups[0] != null) {
                for(JunkGroup junkGroup: junkGroups[0]) {
                    // Called once per group, before any item of that group is recorded.
                    CleanerUtils.markCached(CleanCategory.CPU_APP);

                    // A set, so a package listed twice in a group is saved once.
                    Set<String> cleaneds = new HashSet<>();

                    for(JunkInfo junkInfo: junkGroup.getItems()) {
                        // Names are shown one by one only for a CPU_APP group whose category is
                        // enabled. Other entries are recorded with no delay.
                        if (junkGroup.getCategory() == CleanCategory.CPU_APP && CleanerUtils.isWhitelisted(CleanCategory.CPU_APP)) {
                            liveDataPkg.postValue(junkInfo.getPackageName());
                            try {
                                // When names are shown, a group of 20 apps keeps them on screen
                                // for at least 20 × 50 = 1000 ms.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop goes on with the next
                                // item.
                                e.printStackTrace();
                            }
                        }
                        cleaneds.add(junkInfo.getPackageName());
                    }
                    // Saved once per group, so each group's names go in a separate call.
                    CleanHistory.saveCleaned(context, cleaneds, CleanCategory.CPU_APP);
                }
            }

            // Waits for the interstitial whose load onPreExecute started, as the other tasks do.
            InterstitialAds.waitForInit();

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Loaded on the UI thread before doInBackground starts.
            InterstitialAds.loadAd();
        }

        @Override
        public void onPostExecute(Void cleanResult)
        {
            super.onPostExecute(cleanResult);

            // display the lottie done anim
            startAnim.cancelAnimation();
            // This runs on the UI thread after the background wait, so the animations can be
            // changed here.
            startAnim.setVisibility(View.GONE);
            doneAnim.setVisibility(View.VISIBLE);
            doneAnim.playAnimation();
        }
    }
}
