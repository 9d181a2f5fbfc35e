/*
 * Shows the finishing screen that a notification opens, with the screen's look and background work
 * chosen by the "type" extra. onCreate logs the type, then the matching branch sets the status and
 * done texts, the start animation and a themed background, and starts one task, passing the task
 * this activity. The public getters give access to the views. When doneAnim ends, an interstitial
 * is shown, and its callback opens MainActivity and closes this screen. The back key is ignored,
 * so the screen is left through the toolbar home button or that callback.
 */
package com.melnovio.cleaners.activity.push;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.AlarmBroadcastReceiver;
import com.melnovio.cleaners.BaseStatusBar;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.main.MainActivity;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.push.task.CoolingTask;
import app.push.task.DelayTask;
import app.push.task.FileCleanTask;
import app.push.task.JunkDeleteTask;
import app.push.task.JunkScanTask;
import app.push.task.PathScanTask;
import app.push.task.RandomJunkTask;
import app.theme.ThemeManager;
import app.ads.max.InterstitialAds;

import java.util.HashMap;
import java.util.Map;

public class CleanPushActivity2Done extends SpeedAbstractActivity {
    public LottieAnimationView startAnim;
    public LottieAnimationView doneAnim;
    public TextView statusText;
    public TextView statusTextParam;
    public TextView statusTextDone;
    public ImageView startImg;
    public BaseStatusBar baseStatusBar;
    public View container;
    public Toolbar toolbar;
    public LinearLayout finishLayout;
    public LinearLayout textLayout;

    /**
     * Applies one resource to the status bar, container and toolbar so the three read as one
     * surface. Callers pass both drawable and color resources here, and setBackgroundResource
     * accepts either.
     */
    private void setBg(int bg) {
        baseStatusBar.setBackgroundResource(bg);
        container.setBackgroundResource(bg);
        toolbar.setBackgroundResource(bg);
    }

    public LottieAnimationView getDoneAnim() {
        return doneAnim;
    }

    public LinearLayout getFinishLayout() {
        return finishLayout;
    }

    public LottieAnimationView getStartAnim() {
        return startAnim;
    }

    public ImageView getStartImg() {
        return startImg;
    }

    public TextView getStatusText() {
        return statusText;
    }

    public TextView getStatusTextDone() {
        return statusTextDone;
    }

    public TextView getStatusTextParam() {
        return statusTextParam;
    }

    public LinearLayout getTextLayout() {
        return textLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_clean_push_done);

        toolbar = findViewById(R.id.toolbar);
        // This must run before getSupportActionBar() further down, which returns null when no
        // toolbar has been set as the action bar.
        setSupportActionBar(toolbar);

        startImg = findViewById(R.id.start_img);
        container = findViewById(R.id.container);
        baseStatusBar = findViewById(R.id.status_bar);
        startAnim = findViewById(R.id.start_anim);
        doneAnim = findViewById(R.id.done_anim);
        statusText = findViewById(R.id.status_text);
        statusTextParam = findViewById(R.id.status_text_param);
        statusTextDone = findViewById(R.id.status_text_done);
        textLayout = findViewById(R.id.text_layout);
        finishLayout = findViewById(R.id.finish_layout);

        // The finish layout starts hidden, and nothing in onCreate shows it again.
        finishLayout.setVisibility(View.GONE);

        // fromName can return null for a missing or unknown extra. Analytics then logs a null
        // type, no branch below matches, and no task is started.
        AlarmBroadcastReceiver.AlarmMessage type = AlarmBroadcastReceiver.AlarmMessage.fromName(getIntent().getStringExtra("type"));

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type == null ? null : type.name());
        Analytics.logEvent("SHOW_NOTIF_2_ACTIVITY", hashMap);

        // This may be null. Only DELETE_APP and CHECK_APP read it: CHECK_APP guards against null,
        // and DELETE_APP hands it straight to FileCleanTask.
        String pkg = getIntent().getStringExtra("packageName");

        // The listener is registered before any branch starts a task, so it is in place however
        // the done animation is later started.
        doneAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps the finished state on screen for 1500 ms (1.5 s) before the
                // interstitial, posted so that the main thread is not blocked meanwhile.
                // MainActivity is opened only from this callback, so leaving this screen depends
                // on the ad call running it.
                doneAnim.postDelayed(() -> InterstitialAds.showAd(InterstitialAds.InterstitialType.NOTIFICATION, new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CleanPushActivity2Done.this, MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in its
                        // task, so the user lands on it directly rather than on a stack of
                        // screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Tells MainActivity that it was reached from this notification flow.
                        intent.putExtra("SHOW_AD_NOTIFICATION", true);
                        startActivity(intent);
                        finish();
                    }
                }), 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // An empty title leaves only the toolbar background and buttons visible.
        getSupportActionBar().setTitle("");

        // The enum is compared by identity, and only the first branch that matches runs. Each
        // branch sets the status text, the done text, the animation asset and the background, then
        // starts its own task.
        if (type == AlarmBroadcastReceiver.AlarmMessage.DELETE_APP) {
            statusText.setText(getString(R.string.push_delete_status));
            statusTextDone.setText(getString(R.string.push_delete_done));
            startAnim.setAnimation("trash.json");

            setBg(ThemeManager.instance.pickForTheme(R.drawable.bg_push_clean, R.color.push_bg_clean_dark));

            FileCleanTask cleanTaskFinal = new FileCleanTask(this);
            cleanTaskFinal.execute(pkg);

        } else if (type == AlarmBroadcastReceiver.AlarmMessage.CHECK_APP) {

            // Defaults to "" so that the done string still formats when no package name was
            // passed.
            String appLabel = "";
            if (pkg != null) {
                appLabel = CleanerUtils.getAppLabel(getPackageManager(), pkg);
            }

            setBg(ThemeManager.instance.pickForTheme(R.drawable.bg_security, R.color.push_bg_security_dark));

            statusText.setText(getString(R.string.push_scan_status));
            statusTextDone.setText(getString(R.string.push_check_app_done, appLabel));
            startAnim.setAnimation("security.json");

            DelayTask delayTask = new DelayTask(this, appLabel);
            delayTask.execute();

        } else if (type != null && type.getKey().equals(AlarmBroadcastReceiver.AlarmMessage.BATTERY.getKey())) {
            statusText.setText(getString(R.string.push_battery_status));
            statusTextDone.setText(getString(R.string.push_battery_done));

            startAnim.setAnimation("electric.json");

            setBg(ThemeManager.instance.pickForTheme(R.color.push_bg_battery_light, R.color.push_bg_battery_dark));

            CoolingTask task = new CoolingTask(this);
            task.execute();

        } else if (type == AlarmBroadcastReceiver.AlarmMessage.CPU) {
            statusText.setText(getString(R.string.push_cpu_status));
            statusTextDone.setText(getString(R.string.push_cpu_done));

            setBg(ThemeManager.instance.pickForTheme(R.drawable.bg_cpu, R.color.push_bg_clean_dark));

            startAnim.setAnimation("cpu.json");

            // The scan task gets null as its second argument here, as do the delete and random
            // tasks in the branches below.
            JunkScanTask task = new JunkScanTask(this, null);
            task.execute();

        } else if (type == AlarmBroadcastReceiver.AlarmMessage.SPEED_LOW) {
            statusText.setText(getString(R.string.push_speed_status));
            statusTextDone.setText(getString(R.string.push_speed_done));

            setBg(ThemeManager.instance.pickForTheme(R.drawable.bg_speed, R.color.push_bg_speed_dark));

            startAnim.setAnimation("small_rocket.json");

            JunkDeleteTask task = new JunkDeleteTask(this, null);
            task.execute();

        } else if (type == AlarmBroadcastReceiver.AlarmMessage.FREE_SPACE) {
            statusText.setText(getString(R.string.push_free_space_status));
            statusTextDone.setText(getString(R.string.push_free_space_done));
            startAnim.setAnimation("trash.json");

            // Free-space reuses the battery background colors rather than a set of its own.
            setBg(ThemeManager.instance.pickForTheme(R.color.push_bg_battery_light, R.color.push_bg_battery_dark));


            PathScanTask dataCleanTaskFinal = new PathScanTask(this);
            dataCleanTaskFinal.execute();

        } else if (type == AlarmBroadcastReceiver.AlarmMessage.SCAN_VIRUS) {
            statusText.setText(getString(R.string.push_scan_status));
            statusTextDone.setText(getString(R.string.push_virus_done));

            setBg(ThemeManager.instance.pickForTheme(R.drawable.bg_security, R.color.push_bg_security_dark));

            startAnim.setAnimation("security.json");

            RandomJunkTask task = new RandomJunkTask(this, null);
            task.execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button closes the screen, and the super call still runs for every item so its
        // result is returned.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //disable back key
    }
}
