// Stand-in for the Smaato SDK's BeaconNetworkRequest.
package com.smaato.sdk.core.network.trackers;

/**
 * A GET of a tracking URL.
 */
public final class BeaconNetworkRequest {
    public final String url;

    public BeaconNetworkRequest(String url) {
        this.url = url;
    }
}
