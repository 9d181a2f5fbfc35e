// Stand-in for the AppLovin MAX ad (com.applovin.mediation.MaxAd); the stand-in SDK never loads
// one.
package com.applovin.mediation;

/**
 * A loaded ad as reported to the listeners.
 */
public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();

    MaxAdFormat getFormat();
}
