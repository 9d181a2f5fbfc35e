// Stand-in for the AdMob native ad (com.google.android.gms.ads.nativead.NativeAd); the stand-in
// loader never delivers one.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad's assets.
 */
public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract String getHeadline();
}
