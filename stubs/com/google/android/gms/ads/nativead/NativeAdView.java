// Stand-in for the AdMob native ad view (com.google.android.gms.ads.nativead.NativeAdView).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame a native ad is shown in; its asset views are registered with it.
 */
public class NativeAdView extends FrameLayout {

    private View headlineView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    /**
     * Only stored here; AdMob registers the ad with its views for impressions and clicks.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
