// Stand-in for the AppLovin MAX ad listener (com.applovin.mediation.MaxAdListener).
package com.applovin.mediation;

/**
 * Load and display events of a full-screen ad.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdClicked(MaxAd ad);
}
