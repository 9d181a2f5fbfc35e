// Stand-in for the AdMob ad loader (com.google.android.gms.ads.AdLoader); there is no ad server,
// so a load never fills and the native-ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads for one ad unit, made through AdLoader.Builder.
 */
public class AdLoader {

    private AdLoader() {
    }

    /**
     * No fill: nothing is delivered.
     */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {

        /**
         * The context and ad unit are ignored; nothing is checked or requested.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
