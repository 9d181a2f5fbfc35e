// Stand-in for the AppLovin MAX error (com.applovin.mediation.MaxError).
package com.applovin.mediation;

/**
 * Why an ad failed to load or display; the stand-in ads report code 204 (no fill).
 */
public interface MaxError {
    int getCode();
}
