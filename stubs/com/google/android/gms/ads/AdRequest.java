// Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

/**
 * Targeting of one ad load; the stand-in carries none.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
