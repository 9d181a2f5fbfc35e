// Stand-in for the Smaato SDK's NetworkActions.
package com.smaato.sdk.core.network.execution;

import com.smaato.sdk.core.network.trackers.BeaconNetworkRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Performs a request and hands back its connection once the response status has arrived.
 */
public class NetworkActions {
    public HttpURLConnection execute(BeaconNetworkRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.getResponseCode();
        return connection;
    }
}
