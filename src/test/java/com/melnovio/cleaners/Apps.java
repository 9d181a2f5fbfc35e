/*
 * Prepares the emulated phone for feature-screen tests. It installs user or system apps backed by
 * real APK files of a chosen size, marks apps as recently used, switches usage access, and reads
 * back the visible texts of a screen. launched resets the app's static caches and flags before
 * installing the two default apps, so it comes first in a test; install, running and
 * grantUsageAccess are layered on afterwards.
 */
package com.melnovio.cleaners;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.cleaners.activity.SplashActivity;

import app.ads.max.InterstitialAds;
import app.cleaner.util.CleanerUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The phone the feature screens run on: installed apps, running apps and usage access. */
public final class Apps {

    private Apps() {
    }

    /**
     * What the splash and the main screen have done before a feature starts, on a phone with two
     * user apps, Chat (2000-byte APK) and Game (3000 bytes), no usage access and no category done.
     */
    public static void launched() throws IOException {
        Host.device();
        // Fixes the screen size so layouts and list positions come out the same on every run.
        RuntimeEnvironment.setQualifiers("w360dp-h720dp");
        SplashActivity.init = true;
        // These collections are static and outlive a single test in the same JVM, so they are
        // emptied here.
        CleanerUtils.whitelist.clear();
        CleanerUtils.timestamps.clear();
        CleanerUtils.junkCache.clear();
        // Starts with no usage access; tests that need it call grantUsageAccess afterwards.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // InterstitialAds is given a plain activity rather than one of the app's screens.
        InterstitialAds.initAd(Robolectric.buildActivity(android.app.Activity.class).get());
        install("com.example.chat", "Chat", 2000, 0);
        install("com.example.game", "Game", 3000, 0);
    }

    /** Installs an app (flags 0 for a user app) whose APK file has the given size. */
    public static void install(String pkg, String label, int apkBytes, int flags) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The APK is a real file in the cache dir, so anything that measures sourceDir sees
        // exactly apkBytes bytes.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Zero-filled bytes; only the length matters.
            out.write(new byte[apkBytes]);
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // FLAG_SYSTEM here marks a system app, which AppControllTest expects the list to hide.
        ai.flags = flags;
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        ai.dataDir = new File(app.getCacheDir(), pkg).getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Marks the app as used in the last minutes, which is how the app finds running apps. */
    public static void running(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        // Usage is added under both INTERVAL_BEST and INTERVAL_DAILY, so a query with either
        // interval finds the app.
        for (int interval : new int[] {UsageStatsManager.INTERVAL_BEST, UsageStatsManager.INTERVAL_DAILY}) {
            shadowOf(usm).addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).build());
        }
    }

    /** The user turns on usage access for this app in the system settings. */
    public static void grantUsageAccess() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Sets the GET_USAGE_STATS app-op for this app's own uid and package name; the mode passed
     * decides whether usage access counts as granted.
     */
    private static void usageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                mode);
    }

    /** The texts the user sees on the screen, top to bottom. */
    public static List<String> texts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Returning on a hidden view skips its whole subtree, since hidden parents hide their
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped; depth-first order gives the texts top to bottom for
        // vertical layouts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
