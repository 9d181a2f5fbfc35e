/*
 * Loading screen of the speed-up flow. onCreate starts LoadJunkTask, which scans MEMORY_APP items
 * on a worker thread. The scanners receive liveDataPkg, and its observer shows each posted package
 * name in txtPkg. onPostExecute hands the groups to start. If the list is empty, start opens the
 * shared done screen; otherwise it opens Step3 with the list.
 */
package com.melnovio.cleaners.activity.speed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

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

public class SpeedUpActivityStep2Loader extends SpeedAbstractActivity {

    public MutableLiveData<String> liveDataPkg = new MutableLiveData<>();
    public TextView txtPkg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_speed_step2_loader);
        txtPkg = findViewById(R.id.txtPkg);
        CleanerUtils.setupTransparentStatusBar(getWindow());
        Analytics.logEvent("SHOW_SPEED_2_ACTIVITY");

        // The observer is tied to this activity's lifecycle, so values posted from the worker
        // thread reach txtPkg only while it is started; null values are skipped.
        liveDataPkg.observe(this, pkg -> {
            if (pkg != null) {
                txtPkg.setText(pkg);
            }
        });

        // The task keeps a reference to this activity through context and the inner-class link
        // until it completes.
        LoadJunkTask task = new LoadJunkTask(this);
        task.execute();
    }

    public class LoadJunkTask extends AsyncTask<Void, Void, List<JunkGroup>> {

        public Context context;

        public LoadJunkTask(Context context) {
            this.context = context;
        }

        @Override
        public List<JunkGroup> doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<JunkGroup> groups = new ArrayList<>();
            // A valid cache returns the empty list at once, which start treats as nothing found
            // and sends to the done screen.
            if (CleanerUtils.isCacheValid(CleanCategory.MEMORY_APP)) {
                return groups;
            }
            // Running processes are scanned only while the category is enabled; otherwise
            // scanRandomJunkCached reads through the PackageManager. In both branches a group is added
            // only when the scan found items, so an empty list means nothing was found.
            if (CleanerUtils.isWhitelisted(CleanCategory.MEMORY_APP)) {
                List<JunkInfo> apps = CleanerUtils.scanRunningProcesses(context, liveDataPkg);
                if (!apps.isEmpty()) {
                    groups.add(new JunkGroup(getResources().getString(R.string.junk_group_running_apps), CleanCategory.MEMORY_APP, apps));
                }
            } else {
                List<JunkInfo> apps = CleanerUtils.scanRandomJunkCached(CleanCategory.MEMORY_APP, pm, liveDataPkg);
                if (!apps.isEmpty()) {
                    groups.add(new JunkGroup(getResources().getString(R.string.junk_group_running_apps), CleanCategory.MEMORY_APP, apps));
                }
            }

            return groups;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(List<JunkGroup> junkCategories) {
            super.onPostExecute(junkCategories);
            // onPostExecute runs on the main thread, so start can launch activities from here.
            start(junkCategories);
        }
    }

    /**
     * The list must be non-null; it is always the ArrayList built in doInBackground, which is why
     * the Serializable cast holds. "JUNK_GROUPS" must match the key Step3 reads.
     */
    public void start(List<JunkGroup> categories) {
        if (categories.isEmpty()) {
            // The done screen is started without the NEW_TASK and CLEAR_TOP flags used for Step3.
            startActivity(GlobalActivityDoneNew.newIntent(this, CleanCategory.MEMORY_APP));
        } else {
            Intent intent = new Intent(this, SpeedUpActivityStep3Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("JUNK_GROUPS", (Serializable) categories);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Both branches finish, so back from the next screen does not land on this loader.
        finish();
    }

    /**
     * The empty body disables back, so the scan cannot be abandoned midway.
     */
    @Override
    public void onBackPressed() {
    }
}
