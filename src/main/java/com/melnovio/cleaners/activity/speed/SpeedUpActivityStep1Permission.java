/*
 * First screen of the speed-up flow. It asks for permissions or lets the user skip, then hands off
 * to the loader. onResume checks usage-stats permission on every resume. When it is granted, start
 * whitelists MEMORY_APP and opens the loader, so the screen forwards as soon as it reappears after
 * permission has been given. Skipping reaches the loader too, but without whitelisting anything.
 */
package com.melnovio.cleaners.activity.speed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;

import app.cleaner.util.CleanerUtils;
import app.clean.category.CleanCategory;
import app.cleaner.util.Analytics;
import app.cleaner.util.PermissionChecks;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedUpActivityStep1Permission extends SpeedAbstractActivity {

    public CompositeDisposable disposableBag = new CompositeDisposable();
    public PermissionChecks.PermissionState openPermissionWrapper = new PermissionChecks.PermissionState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the init check fails, onCreate stops before the layout is set, but onResume still
        // runs its permission check afterwards.
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_speed_step1_permission);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_speed_booster));

        Analytics.logEvent("SHOW_SPEED_1_ACTIVITY");

        Button cleanBtn = findViewById(R.id.btn_continue);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("touch_SPEED_1_PERMS");
                // Subscriptions made by the request go into disposableBag, which onDestroy clears
                // and disposes.
                PermissionChecks.requestPermissions(SpeedUpActivityStep1Permission.this,
                        true, disposableBag, openPermissionWrapper);
            }
        });

        TextView skipBtn = findViewById(R.id.btn_skip);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("touch_SPEED_1_SKIP");
                // Skipping passes an empty list, so no category is enabled before the loader runs.
                start(new ArrayList<>());
            }
        });
    }

    @Override
    public void onDestroy() {
        // clear drops the pending subscriptions; dispose then makes the bag reject any added
        // later.
        disposableBag.clear();
        disposableBag.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, the toolbar home arrow included, behaves as back, and returning true
        // consumes the event.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        // This also runs on first display, so with the permission already granted the user never
        // sees this screen's buttons.
        if (CleanerUtils.hasUsageStatsPermission(this)) {
            start(Arrays.asList(CleanCategory.MEMORY_APP));
        }
        super.onResume();
    }

    /**
     * Whitelists each listed category before opening the loader. finish() removes this screen, so back
     * from later steps does not return here.
     */
    public void start(List<CleanCategory> categories) {
        for (CleanCategory category : categories) {
            CleanerUtils.addToWhitelist(category);
        }
        Intent intent = new Intent(this, SpeedUpActivityStep2Loader.class);
        // With CLEAR_TOP, an existing loader instance in the task is brought forward instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
