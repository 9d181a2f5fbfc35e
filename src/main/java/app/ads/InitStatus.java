/*
 * Load states of an ad, as reported by the interstitial status check.
 */
package app.ads;

public enum InitStatus {
    OK,
    ERROR,
    PROCESS,
    NOT_INIT
}
