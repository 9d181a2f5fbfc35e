/*
 * The activity holds a LiveData of the package being scanned and runs an inner AsyncTask. The
 * task's background scan posts names into the LiveData, which the activity observes to update one
 * text view, and its result returns on the main thread into start. start either goes straight to
 * the done screen or waits on step 5 through startActivityForResult, and onActivityResult ends the
 * flow; each path that opens the done screen also finishes this activity.
 */
package com.melnovio.cleaners.activity.clean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.clean.category.CleanCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the junk categories enabled by step 1 off the main thread, showing each package as it
 * goes. Nothing found opens the done screen; otherwise step 5 asks for its permissions with the
 * total size, and on its return CACHE counts as cleaned and the done screen opens.
 */
public class CleanerActivityStep2Loader extends SpeedAbstractActivity {

    /**
     * Only this code is acted on in onActivityResult; other results just reach super.
     */
    public final int ADDITIONAL_PERMISSION_REQUEST = 788;
    /**
     * Handed to the scan helpers; its observer updates the text only while this screen is at least
     * started.
     */
    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();
    public TextView txtPkg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout, observer and scan are set up, so nothing below runs in that
        // case.
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_cpu_step2_loader);
        CleanerUtils.setupTransparentStatusBar(getWindow());

        txtPkg = findViewById(R.id.txtPkg);
        // The scan posts package names from a background thread; null values are skipped.
        liveDataPkg.observe(this, pkg -> {
            if (pkg != null) {
                txtPkg.setText(pkg);
            }
        });

        Analytics.logEvent("SHOW_CLEAN_2_ACTIVITY");

        // An inner class, so the task also refers to this activity; execute starts it at once.
        JunkLoadTask task = new JunkLoadTask(this);
        task.execute();
    }

    public class JunkLoadTask extends AsyncTask<Void, Void, List<JunkInfo>> {

        public Context context;

        public JunkLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public List<JunkInfo> doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<JunkInfo> found = new ArrayList<>();
            // Cleaned within the hour: the empty list leads straight to the done screen.
            if (CleanerUtils.isCacheValid(CleanCategory.CACHE)) {
                return found;
            }
            // Per-app cache sizes need StorageStatsManager (Android O); before it the cached scan
            // through the PackageManager stands in.
            if (CleanerUtils.isWhitelisted(CleanCategory.CACHE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    found.addAll(CleanerUtils.scanStorageCache(context, liveDataPkg));
                } else {
                    found.addAll(CleanerUtils.scanRandomJunkCached(CleanCategory.CACHE, pm, liveDataPkg));
                }
            }
            // OLD_APK is scanned independently of CACHE, so the list can hold both kinds and both
            // count towards one total.
            if (CleanerUtils.isWhitelisted(CleanCategory.OLD_APK)) {
                found.addAll(CleanerUtils.scanRandomJunkCached(CleanCategory.OLD_APK, pm, liveDataPkg));
            }
            return found;
        }

        @Override
        public void onPostExecute(List<JunkInfo> found) {
            // Runs on the main thread, which lets start open activities directly.
            super.onPostExecute(found);
            start(found);
        }
    }

    public void start(List<JunkInfo> found) {
        // Empty when the cache counts as fresh, both categories are off, or the scans found
        // nothing.
        if (found.isEmpty()) {
            startActivity(GlobalActivityDoneNew.newIntent(this, CleanCategory.CACHE));
            finish();
            return;
        }
        // Example: sizes 1200 and 800 give 2000; a long sum holds totals past Integer.MAX_VALUE.
        long size = 0;
        for (JunkInfo info : found) {
            size += info.getSize();
        }
        // No NEW_TASK flag here: with it the result would come back at once as cancelled.
        Intent intent = new Intent(this, CleanerActivityStep5Additional.class);
        intent.putExtra("size", size);
        startActivityForResult(intent, ADDITIONAL_PERMISSION_REQUEST);
    }

    /**
     * Granted or skipped, step 5 ends the clean.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADDITIONAL_PERMISSION_REQUEST) {
            // Marked before the done screen opens, so a scan started again soon takes the
            // isCacheValid shortcut to an empty list.
            CleanerUtils.markCached(CleanCategory.CACHE);
            startActivity(GlobalActivityDoneNew.newIntent(this, CleanCategory.CACHE));
            finish();
        }
    }

    /**
     * Back is ignored so the scan cannot be left midway.
     */
    @Override
    public void onBackPressed() {
    }
}
