/*
 * Loading screen of the CPU flow. A JunkLoadTask scans in the background while package names
 * posted to liveDataPkg are shown in txtPkg. The scan yields either no group or a single CPU_APP
 * group. start then opens the done screen for an empty result, or CpuActivity3Main with the groups
 * as a serialized extra. The back key does nothing while this runs.
 */
package com.melnovio.cleaners.activity.cpu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.clean.category.CleanCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CpuActivity2Loader extends SpeedAbstractActivity {

    /**
     * Handed to the scan helpers running on the background thread; the observer below puts each
     * non-null value into txtPkg.
     */
    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();
    public TextView txtPkg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashActivity.isInit(CpuActivity2Loader.this)) {
            return;
        }
        setContentView(R.layout.activity_cpu_step2_loader);

        CleanerUtils.setupTransparentStatusBar(getWindow());

        txtPkg = findViewById(R.id.txtPkg);
        liveDataPkg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s != null) {
                    txtPkg.setText(s);
                }
            }
        });

        Analytics.logEvent("SHOW_CPU_2_ACTIVITY");

        JunkLoadTask junkLoadTask = new JunkLoadTask(this);
        junkLoadTask.execute();
    }

    /**
     * A non-static inner class, so it can reach liveDataPkg and call start on the outer activity.
     */
    public class JunkLoadTask extends AsyncTask<Void, Void, List<JunkGroup>> {

        public Context context;

        public JunkLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public List<JunkGroup> doInBackground(Void... voids) {
            final PackageManager packageManager = getPackageManager();
            List<JunkGroup> junkGroups = new ArrayList<>();

            // A valid cache leaves the list empty, which start turns into the done screen.
            if (CleanerUtils.isCacheValid(CleanCategory.CPU_APP)) {
            } else if (CleanerUtils.isWhitelisted(CleanCategory.CPU_APP)) {
                // Whitelisted, as CpuActivity1Permission does after usage-stats access, so running
                // processes are scanned.
                List<JunkInfo> appsFound = CleanerUtils.scanRunningProcesses(this.context, liveDataPkg);
                if (!appsFound.isEmpty()) {
                    junkGroups.add(new JunkGroup(getResources().getString(R.string.junk_group_cpu_apps), CleanCategory.CPU_APP, appsFound));
                }
            } else {
                // Not whitelisted: the results come from CleanerUtils.scanRandomJunkCached instead
                // of a process scan.
                List<JunkInfo> appsToRemove = CleanerUtils.scanRandomJunkCached(CleanCategory.CPU_APP, packageManager, liveDataPkg);
                if (!appsToRemove.isEmpty()) {
                    junkGroups.add(new JunkGroup(getResources().getString(R.string.junk_group_cpu_apps), CleanCategory.CPU_APP, appsToRemove));
                }
            }
            return junkGroups;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(List<JunkGroup> cleanResult) {
            super.onPostExecute(cleanResult);

            // onPostExecute runs on the UI thread, so start can launch activities from here.
            start(cleanResult);
        }
    }

    public void start(List<JunkGroup> cleanResult) {
        if (cleanResult.isEmpty())
            startActivity(GlobalActivityDoneNew.newIntent(this, CleanCategory.CPU_APP));
        else
        {
            Intent intent = new Intent(this, CpuActivity3Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // The cast holds because doInBackground always builds an ArrayList.
            bundle.putSerializable("JUNK_GROUPS", (Serializable) cleanResult);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // Finishing in both branches keeps the loader out of the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {

    }
}
