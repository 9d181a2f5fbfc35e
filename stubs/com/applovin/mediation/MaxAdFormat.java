// Stand-in for the AppLovin MAX ad format (com.applovin.mediation.MaxAdFormat), named by MaxAd.
package com.applovin.mediation;

/**
 * The format of a loaded ad (banner, interstitial, ...).
 */
public class MaxAdFormat {
}
