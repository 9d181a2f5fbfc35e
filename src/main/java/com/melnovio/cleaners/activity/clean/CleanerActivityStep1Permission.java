/*
 * Collects the permissions the cleaner needs and then hands off to the Step2 loader. Granted
 * storage permissions add OLD_APK to junkTypes, and granted usage access adds CACHE. start
 * whitelists every collected category, opens the loader and finishes. It is reached from the skip
 * button, the permission result, the settings result, onResume and the usage-access poll, and its
 * isFinishing check lets only the first of these open the loader. Asking for usage access opens
 * the system settings with a hint on top, then polls every 100 ms until access is granted and
 * brings this screen back to the front.
 */
package com.melnovio.cleaners.activity.clean;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.cleaner.util.PermissionChecks;
import app.clean.category.CleanCategory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CleanerActivityStep1Permission extends SpeedAbstractActivity {
    public List<CleanCategory> junkTypes = new ArrayList<>();

    public PermissionChecks permissionsUtils;
    public final int USAGE_STATS_PERMISSION_REQUEST = 787;
    public Disposable disposable = Disposables.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the splash path has not run, isInit redirects to the splash and this screen returns
        // before loading any layout.
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_cleaner_step1_permission);

        Analytics.logEvent("SHOW_CLEAN_1_ACTIVITY");
        Toolbar toolbar = findViewById(R
                .id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize title
        getSupportActionBar().setTitle(getResources().getString(R.string.permission_title));
        // Both storage permissions are handled by one PermissionChecks; its DONE state is what
        // checkWriteAndReadPermission treats as granted.
        final String[] readExternalStoragePermission = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        //check for permission
        permissionsUtils = new PermissionChecks(this, readExternalStoragePermission);

        Button continueButton = findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("touch_CLEAN_1_PERMS");
                // The answer arrives in onRequestPermissionsResult.
                permissionsUtils.requestPermissions();
            }
        });

        TextView skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("touch_CLEAN_1_SKIP");
                CleanerUtils.noOp();
                // Skip starts the loader with whatever has been collected so far, which may be an
                // empty list.
                start(junkTypes);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as back.
        onBackPressed();
        return true;
    }


    @Override
    public void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length >= 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Analytics.logEvent("given_READ_EXTERNAL_STORAGE");
        }
        // The storage state is read through PermissionChecks whatever the arrays hold, and
        // requestCode is not checked. Usage access is then checked with isNeedStart true: when it
        // is missing, settings open and the poll starts; only access that is already granted
        // starts the loader here.
        checkWriteAndReadPermission();
        if (hasUsageStatsPermission(this, true)) {
            junkTypes.add(CleanCategory.CACHE);
            start(junkTypes);
        }
    }

    /**
     * Every category is whitelisted before the loader opens; this screen finishes, so back does not
     * return here.
     */
    public void start(List<CleanCategory> junkTypes) {
        // A screen that has already started the loader and is finishing does not start it again.
        if (isFinishing()) {
            return;
        }
        for (CleanCategory categoryTag : junkTypes) {
            // Each collected category is added to the whitelist before the loader opens.
            CleanerUtils.addToWhitelist(categoryTag);
        }


        Intent intent = new Intent(this, CleanerActivityStep2Loader.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Check the storage permissions and add OLD_APK to the junk types once they are granted
     *
     * @return result (true / false)
     */
    private boolean checkWriteAndReadPermission() {
        // DONE stands for the storage permissions being granted; OLD_APK is added at most once
        // however often this runs.
        if (permissionsUtils.getState() == PermissionChecks.GrantState.DONE) {
            boolean hasOldApkCheckBox = false;
            for (CleanCategory s : junkTypes) {
                if (s.equals(CleanCategory.OLD_APK)) {
                    hasOldApkCheckBox = true;
                    break;
                }
            }
            if (!hasOldApkCheckBox) {
                junkTypes.add(CleanCategory.OLD_APK);
            }
            return true;
        }
        return false;
    }

    /**
     * @param context used to check the usage stats access of the app
     * @return true if the app has been granted permission. Always true if
     * the device version is lower than Android Oreo.
     */
    private boolean hasUsageStatsPermission(Context context, boolean isNeedStart) {
        // Below Oreo no check is made and settings are never opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // The app-op mode decides; MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission
        // check, and any other mode counts as not granted.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        // With isNeedStart true and access missing, settings open at this app's own entry; if no
        // screen handles that URI, the generic usage-access list opens instead.
        if (isNeedStart & !granted) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(intent, USAGE_STATS_PERMISSION_REQUEST);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(intent, USAGE_STATS_PERMISSION_REQUEST);
            }
            // The hint starts after settings, so it sits above them.
            startActivity(CleanerActivityHintPermission.newIntent(this, getString(R.string.hint_usage_access)));
            // Poll until usage access is granted, then bring this screen back to the front. An
            // earlier poll is stopped first, so only one runs.
            disposable.dispose();
            // Each poll calls this method with isNeedStart false, so it never reopens settings.
            // Completion after the first true logs the grant and reorders this screen to the
            // front, where onResume re-checks and may start the loader.
            disposable = Observable.interval(100L, TimeUnit.MILLISECONDS, Schedulers.io())
                    .map(tick -> hasUsageStatsPermission(context, false))
                    .filter(state -> state)
                    .take(1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                    }, error -> {
                        YandexMetrica.reportUnhandledException(error);
                    }, () -> {
                        Analytics.logEvent("given_USAGE_STATS_PERMISSION");
                        Intent i = new Intent(CleanerActivityStep1Permission.this, CleanerActivityStep1Permission.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    });
        }
        return granted;
    }

    /**
     * This method is called when an activity you launched exits
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The settings result counts only if access is now granted. Storage is re-checked before
        // CACHE is added, so OLD_APK joins only if storage was also granted.
        if (requestCode == USAGE_STATS_PERMISSION_REQUEST) {
            if (hasUsageStatsPermission(this, false)) {
                Analytics.logEvent("given_USAGE_STATS_PERMISSION");
                checkWriteAndReadPermission();
                junkTypes.add(CleanCategory.CACHE);
                start(junkTypes);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Resuming starts the loader automatically only when storage and usage access are both
        // granted; passing false keeps this check from opening settings.
        if (checkWriteAndReadPermission() && hasUsageStatsPermission(CleanerActivityStep1Permission.this, false)) {
            junkTypes.add(CleanCategory.CACHE);
            start(junkTypes);
        }
        super.onResume();
    }
}
