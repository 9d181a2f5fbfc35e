/*
 * First screen of the CPU flow: it asks for permissions through PermissionChecks and, once
 * usage-stats access is present, moves on to CpuActivity2Loader. onResume checks that access each
 * time the screen returns, so coming back from settings with it granted whitelists CPU_APP and
 * continues. Skipping continues with no category whitelisted.
 */
package com.melnovio.cleaners.activity.cpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.cleaner.util.PermissionChecks;
import app.cleaner.util.PermissionChecks.PermissionState;
import app.clean.category.CleanCategory;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CpuActivity1Permission extends SpeedAbstractActivity {

    /**
     * Handed to PermissionChecks.requestPermissions together with disposableBag, which onDestroy
     * clears and disposes.
     */
    public PermissionState openPermissionWrapper = new PermissionState();
    public CompositeDisposable disposableBag = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When SplashActivity.isInit returns false, setup stops here, so no layout or listeners
        // are set.
        if (!SplashActivity.isInit(CpuActivity1Permission.this)) {
            return;
        }
        setContentView(R.layout.activity_cpu_step1_permission);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.cpu_cooler_title));

        Analytics.logEvent("SHOW_CPU_1_ACTIVITY");

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("touch_CPU_1_PERMS");

                PermissionChecks.requestPermissions(CpuActivity1Permission.this, true, disposableBag, openPermissionWrapper);
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("touch_CPU_1_SKIP");

                // An empty list adds nothing to the whitelist, which steers CpuActivity2Loader
                // away from its running-process scan.
                start(new ArrayList<CleanCategory>());
            }
        });
    }

    @Override
    public void onDestroy() {
        this.disposableBag.clear();
        this.disposableBag.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow and every other item act as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        if (CleanerUtils.hasUsageStatsPermission(this)) {
            start(Arrays.asList(CleanCategory.CPU_APP));
        }
        super.onResume();
    }

    /**
     * Whitelists each given category, then opens the loader with CLEAR_TOP and NEW_TASK and
     * finishes, so back does not return to this screen.
     */
    public void start(List<CleanCategory> cleanCategories) {
        for(CleanCategory category: cleanCategories) {
            CleanerUtils.addToWhitelist(category);
        }

        Intent intent = new Intent(this, CpuActivity2Loader.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
