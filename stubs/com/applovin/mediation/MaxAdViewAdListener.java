// Stand-in for the AppLovin MAX banner listener (com.applovin.mediation.MaxAdViewAdListener).
package com.applovin.mediation;

/**
 * Ad listener of a banner view, with its expand and collapse events.
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
