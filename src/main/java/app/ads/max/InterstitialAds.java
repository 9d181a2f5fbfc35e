/*
 * Holds one MAX interstitial ad, reloads it after each close or failure, and shows it for a scene
 * with a callback that lets the app continue whether or not the ad appears. initAd creates the ad
 * and its listener once and starts a load. showAd stores the scene and callback in static fields,
 * then either shows the ad or runs the callback at once. The listener reads those fields: it logs
 * show and click events under the current scene's names and runs the pending callback when the ad
 * is closed, fails to show or fails to load. getInitStatus and waitForInit let a caller block
 * until a load has succeeded or failed.
 */
package app.ads.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.yandex.metrica.YandexMetrica;

import app.ads.InitStatus;
import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class InterstitialAds {
    /**
     * Continuation run after an ad is closed, or in place of the ad.
     */
    public interface Callback {
        void run();
    }

    /**
     * Each scene builds its analytics event names from its suffix; for example GAME gives
     * CLICK_INTERSTITIAL_GAME and SHOW_INTERSTITIAL_GAME.
     */
    public enum InterstitialType {
        SPLASH("INTERSTITIAL"),
        AFTER_SPLASH("INTERSTITIAL_AFTER_SPLASH"),
        ADDITIONAL("INTERSTITIAL_ADDITIONAL"),
        NOTIFICATION("INTERSTITIAL_NOTIFICATION"),
        GAME("INTERSTITIAL_GAME");

        public String clickEvent;
        public String showEvent;

        InterstitialType(String suffix) {
            clickEvent = "CLICK_" + suffix;
            showEvent = "SHOW_" + suffix;
        }

        public static String getShowEvent(InterstitialType type) {
            return type.showEvent;
        }

        public static String getClickEvent(InterstitialType type) {
            return type.clickEvent;
        }
    }

    public static MaxInterstitialAd interstitialAd;
    /**
     * Load failures since the last load request; loadAd resets it to zero.
     */
    public static AtomicInteger failCount = new AtomicInteger(0);
    public static volatile boolean adLoaded = false;
    /**
     * Guards initAd so the ad object and its listener are created only once.
     */
    public static volatile boolean listenerAttached = false;
    /**
     * Set by showAd and run at most once by runPendingCallback.
     */
    public static Callback pendingCallback = null;
    public static volatile InterstitialType currentScene = InterstitialType.SPLASH;

    public static boolean setAdLoaded(boolean value) {
        adLoaded = value;
        return value;
    }

    public static AtomicInteger getFailCounter() {
        return failCount;
    }

    public static Callback getCallback() {
        return pendingCallback;
    }

    public static Callback setCallback(Callback cb) {
        pendingCallback = cb;
        return cb;
    }

    public static InterstitialType getCurrentScene() {
        return currentScene;
    }

    /**
     * VIP counts as OK so waiters do not block; otherwise a loaded ad is OK, any failure since the
     * last request is ERROR, and no result yet is NOT_INIT.
     */
    public static InitStatus getInitStatus() {
        if (AppPrefs.isVip() || adLoaded) {
            return InitStatus.OK;
        }
        return failCount.get() > 0 ? InitStatus.ERROR : InitStatus.NOT_INIT;
    }

    public static void loadAd() {
        try {
            // No load is started while an ad is ready, so an ad waiting to be shown is not
            // replaced; resetting the counter and flag first makes getInitStatus report NOT_INIT
            // until this request ends.
            if (!AppPrefs.isVip() && interstitialAd != null && !interstitialAd.isReady()) {
                failCount.set(0);
                adLoaded = false;
                interstitialAd.loadAd();
            }
        } catch (Error err) {
            err.printStackTrace();
            YandexMetrica.reportUnhandledException(err);
        }
    }

    // Waits at least 3 seconds, and up to about 16 while the ad is not initialised
    public static void waitForInit() {
        int waited = 0;
        // The loop runs while the status is NOT_INIT or fewer than 3 seconds have passed; a load
        // that finishes after 1 second still waits 3, and one that never finishes stops once
        // waited reaches 16. The calling thread is blocked throughout, and an interrupt only cuts
        // one sleep short.
        while (getInitStatus() == InitStatus.NOT_INIT || waited < 3) {
            waited++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (waited > 15) break;
        }
    }

    /**
     * The pending callback runs once and is then cleared, so no later listener event runs it
     * again.
     */
    private static void runPendingCallback() {
        if (getCallback() != null) {
            getCallback().run();
            setCallback(null);
        }
    }

    private static class InterstitialCallback implements MaxAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // getInitStatus now returns OK; the pending callback is kept for the close event.
            setAdLoaded(true);
        }

        @Override
        public void onAdLoadFailed(String adUnit, MaxError error) {
            // One failure is enough for getInitStatus to return ERROR, which lets waitForInit stop
            // once its 3 seconds have passed.
            getFailCounter().incrementAndGet();
            Map<String, Object> params = new HashMap<>();
            params.put("errorCode", String.valueOf(error.getCode()));
            Analytics.logEvent("ERROR_LOADING_ALL_INTERSTITIAL", params);
            // A caller waiting on a failed load still continues.
            runPendingCallback();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The event names come from the scene last passed to showAd.
            Analytics.logEvent(InterstitialType.getShowEvent(getCurrentScene()));
            Analytics.logEvent("SHOW_ADS");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // A fresh ad is then requested.
            runPendingCallback();
            loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Map<String, Object> params = new HashMap<>();
            params.put("errorCode", String.valueOf(error.getCode()));
            Analytics.logEvent("ERROR_DISPLAY_ALL_INTERSTITIAL", params);
            // The flow goes on without the ad, and a fresh one is requested.
            runPendingCallback();
            loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Analytics.logEvent(InterstitialType.getClickEvent(getCurrentScene()));
            Analytics.logEvent("CLICK_ADS");
        }
    }

    public static void initAd(Activity act) {
        if (!listenerAttached) {
            interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", act);
            interstitialAd.setListener(new InterstitialCallback());
            listenerAttached = true;
        }
        loadAd();
    }

    /**
     * Shows the ad for a scene, or runs cb straight away when it cannot be shown.
     */
    public static void showAd(InterstitialType scene, Callback cb) {
        try {
            if (!AppPrefs.isVip()) {
                currentScene = scene;
                // Stored before any checks, so listener events see this scene and callback. Where
                // the callback runs at once below, it is cleared, so a later failed load does not
                // run it again.
                pendingCallback = cb;

                // With no ready ad the callback runs now, and a new load starts if the ad object
                // exists.
                if (interstitialAd == null || !interstitialAd.isReady()) {
                    pendingCallback = null;
                    if (interstitialAd != null) {
                        loadAd();
                    }
                    if (cb != null) cb.run();
                } else if (SpeedAbstractActivity.isActive) {
                    // AFTER_SPLASH is skipped once SplashActivity.showAd is set, and showing any
                    // other scene sets it; for example after a SPLASH ad, AFTER_SPLASH just runs
                    // the callback.
                    if (scene == InterstitialType.AFTER_SPLASH) {
                        if (SplashActivity.showAd) {
                            pendingCallback = null;
                            if (cb != null) cb.run();
                        } else {
                            interstitialAd.showAd();
                        }
                    } else {
                        interstitialAd.showAd();
                        SplashActivity.showAd = true;
                    }
                } else if (cb != null) {
                    pendingCallback = null;
                    cb.run();
                }
            } else if (cb != null) {
                cb.run();
            }
        } catch (Exception ex) {
            // Any exception still lets the flow continue through cb, with the pending callback
            // cleared first so the listener cannot run it again.
            pendingCallback = null;
            if (cb != null) cb.run();
            ex.printStackTrace();
            YandexMetrica.reportEvent("EXCEPTION_INTERSTITIAL", new HashMap<>());
            YandexMetrica.reportUnhandledException(ex);
        }
    }
}
