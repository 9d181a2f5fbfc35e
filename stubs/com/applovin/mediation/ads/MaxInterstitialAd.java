// Stand-in for the AppLovin MAX interstitial (com.applovin.mediation.ads.MaxInterstitialAd); there
// is no ad server, so every load fails with no fill and the ad is never ready, unless a test's own
// call sets testFill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

/**
 * A full-screen ad for one ad unit.
 */
public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    /**
     * Set by tests alone: loads then fill, and a shown ad is closed at once, or fails to display
     * while testDisplayFails is set.
     */
    public static boolean testFill;
    public static boolean testDisplayFails;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports a no-fill error (code 204) on the main thread.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = testFill;
            if (listener != null && ready) {
                // The ad argument is null here and in the display callbacks below, while the SDK
                // always passes a MaxAd.
                listener.onAdLoaded(null);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, () -> 204);
            }
        });
    }

    /**
     * Only a ready ad shows; it is used up by showing.
     */
    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        if (testDisplayFails) {
            listener.onAdDisplayFailed(null, () -> -1);
        } else {
            listener.onAdDisplayed(null);
            listener.onAdHidden(null);
        }
    }
}
