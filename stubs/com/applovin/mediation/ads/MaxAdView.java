// Stand-in for the AppLovin MAX banner view (com.applovin.mediation.ads.MaxAdView); there is no
// ad server, so every load fails with no fill and the view stays empty.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;

/**
 * A banner view for one ad unit.
 */
public class MaxAdView extends RelativeLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a no-fill error (code 204) on the main thread.
     */
    public void loadAd() {
        // Never requests an ad: each call reports code 204 on a later main-looper turn, unlike the
        // SDK, which asks its network for a banner.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, () -> 204);
            }
        });
    }

    /**
     * No banner is ever shown, so there is nothing to refresh.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
