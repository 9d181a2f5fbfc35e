/*
 * The process-wide Application. On creation it starts AppMetrica and sets default preference
 * values in every process, then continues only in the main process to set up ads, theme, trial and
 * VIP state, billing, Rx error reporting, Firebase and receivers. Order matters there: AppPrefs is
 * initialized before isVip is read, and the SKU cache is loaded before initBilling, whose callback
 * clears, refills and saves it. The billing callback also rewrites the stored VIP flag and type
 * from the purchases it receives. Static helpers give a hashed device identifier and the current
 * process name.
 */
package com.melnovio.cleaners;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import app.cleaner.util.Analytics;
import app.cleaner.util.AppInitializer;
import app.cleaner.util.AppPrefs;
import app.cleaner.util.ReferrerStore;
import app.cleaner.util.SkuCache;
import app.cleaner.util.TrialTimer;
import app.cleaner.util.VipController;
import app.cleaner.util.XorCodec;
import app.ads.AdmobNativeUtils;
import app.ads.max.AppLovinInit;
import app.event.EventTracker;
import app.push.ReceiverRegistrar;
import app.theme.ThemeManager;
import e.m.a.m0.b.lock.LockUtils;
import io.reactivex.plugins.RxJavaPlugins;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import l.b.a.a.f0;
import l.b.a.a.f_2;
import l.b.a.a.m;
import l.b.a.a.v0;
import l.b.a.a.w;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in the constructor, so it is available before onCreate runs.
     */
    public static MyApplication instance;

    /**
     * Written in onCreate; volatile makes the new value visible to readers on other threads.
     */
    public static volatile FirebaseAnalytics mFirebaseAnalytics;

    public final EventTracker session = new EventTracker();

    public final f_2 mBilling = new f_2(MyApplication.this, new f_2.j_2() {
        @Override
        public String a() {
            return XorCodec.decodeBase64Xor(
                    "PjksJy0cMSA2AggZBgIKJlU3Vy8gOCloIi4iMDE0XSU7OSc2JgQjLSgyJC0vN1hZOw1GNj4fGAA/CyUmGDlDPRsrOSwxETsoEVROKjRdEkAAHBJKBgMmX0FBCxk6ARouBRguAjkMLgB4IB8GPQoCJjdCEVc2HyU8OFwVGFQZN11XMEMWAARfQxoCDTBPKCEQKUg7GCQENS8vJFoHDQBJICsfKSYCMUslGT1DIiI9LyAgLxQiKCY3BiJtJwEZJBkoFh4AA1wCJBU+XToUGyAhNApUOiYXMVddFEUjKVcgKR0gFxkpCio2CD0HXxkDMCJEAignKyovHzZFEhotD1A+VwgQEDsiBFkFOiF3LCAeIx9TIjYxASlMFRMeKy4AUVklDjUXADsZJiUkFEIMEyYyEjkMPQpdXFpbIhsaVV4xXzQaFSkcSxIALg5DFFkxHwsQVgoyJQ5zAgRRPgV5LRkJP18AECNdQxgYKDIDHzAlAj4YPxQbHiZ8JykZPEcgJjQnCj89ISI5Lys=",
                    "developer@mail.example");
        }
    });
    /**
     * Stays null in secondary processes, because onCreate returns before loading it there.
     */
    public SkuCache skuCache;

    static {
        // Runs once at class load, before any instance exists; a failure is reported to AppMetrica
        // instead of stopping the app.
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Throwable e) {
            YandexMetrica.reportUnhandledException(e);
        }
    }

    public MyApplication() {
        instance = this;
    }

    public static String getAndroidId(ContentResolver contentResolver) {
        // Starts with "35", then adds thirteen single digits, each the length of a Build field mod
        // 10. For example, a BRAND of "google" adds 6. Together with the prefix that gives 15
        // characters before the settings value is appended.
        String ANDROID_ID="35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits
        try {
            // If the lookup throws, only the 15-character prefix is hashed. A null result is
            // appended as the text "null".
            ANDROID_ID+=(android.provider.Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5(ANDROID_ID);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static String getProcessName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the entry whose pid is this process's pid; if none matches, the package name
        // is returned, which the caller treats as the main process.
        List<RunningAppProcessInfo> runningApps = mActivityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        for (RunningAppProcessInfo runningAppProcess : runningApps) {
            if (runningAppProcess.pid == android.os.Process.myPid()) {
                return runningAppProcess.processName;
            }
        }
        return packageName;
    }


    private void initBilling() {
        m mBillingClient = m.a(mBilling);
        mBillingClient.c();

        w queryClient =  mBillingClient.b();
        w.d_2 p =w.d_2.c();
        p.b();
        // These three product ids are the same ones the callback below checks purchases against.
        p.a("subs","month_sub", "yearly_sub", "month_trial");
        queryClient.a(p, products -> {
                             w.b s = products.a("subs");

                             // Clearing first means the saved cache holds only the entries from
                             // this response.
                             skuCache.clear();
                             for (v0 abc : s.b()) {
                                 skuCache.addSku(abc);
                             }
                             skuCache.save();

                             // With no purchases at all, both VIP keys are reset and the loop is
                             // skipped.
                             if (s.a().isEmpty()) {
                                 AppPrefs.setString(AppPrefs.Key.TYPE_VIP, null);
                                 AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, false);
                                 return;
                             }
                             // Each matching entry overwrites both keys, so the last match in the
                             // list wins. For example, a purchased yearly_sub followed by a
                             // non-purchased month_trial leaves IS_VIP false. Entries with other
                             // ids leave the stored values as they were.
                             for (f0 type : s.a()) {
                                 if (type.a_4.equals("month_sub") | type.a_4.equals("yearly_sub") | type.a_4.equals("month_trial")) {
                                     if (type.d == f0.a.PURCHASED) {
                                         AppPrefs.setString(AppPrefs.Key.TYPE_VIP, type.a_4);
                                         AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, true);
                                     } else {
                                         AppPrefs.setString(AppPrefs.Key.TYPE_VIP, null);
                                         AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, false);
                                     }
                                 }
                             }

                          }
        );
    }


    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            int length = messageDigest.length;
            for (int i = 0; i < length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, and the loop below pads it to
                // two digits. For example, -1 becomes "ff" and 10 becomes "0a", giving 32
                // lowercase hex characters in all.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case an empty string is returned.
        return "";
    }

    public f_2 getBilling() {
        return mBilling;
    }

    public EventTracker getCurrentSession() {
        return session;
    }

    public SkuCache getSkuCache() {
        return skuCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
        PreferenceManager.setDefaultValues(this, R.xml.root_preferences, false);

        String processName = getProcessName(this);
        Log.i("123", "process "+processName);
        // Secondary processes stop here, so everything below runs only in the main process.
        if (!getPackageName().equals(processName)) {
            return;
        }
        AdmobNativeUtils.INSTANCE.initLoader(this);

        ThemeManager.instance.applySavedTheme(this);
        // Must come before the isVip check below, which reads these preferences.
        AppPrefs.init(this);
        TrialTimer.initTrial(this, false);

        // Applied after the saved theme, so a non-VIP user cannot keep the black theme.
        if (!AppPrefs.isVip()) {
            ThemeManager.instance.disableBlackTheme();
        }
        // Loaded before initBilling, because the billing callback clears and saves this same
        // cache.
        skuCache = SkuCache.load();

        AppInitializer.init(this);
        VipController.recordOpen(this);
        LockUtils.LockStore.clearPrefs(this);
        initBilling();
        // Rx errors with no other handler are sent to AppMetrica instead of reaching the default
        // handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            YandexMetrica.reportUnhandledException(throwable);
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ReferrerStore.ReferrerData data = ReferrerStore.load(this);
        // The stored referrer is passed to analytics only when one was recorded.
        if (data.getReferrer() != null) {
            Analytics.setReferrer(data);
        }

        AppLovinInit.initAppLovin(this);
        ReceiverRegistrar.INSTANCE.registerAll(this);
    }
}
