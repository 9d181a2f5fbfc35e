// Stand-in for the Smaato SDK's NetworkLayerException.
package com.smaato.sdk.core.network.execution;

import com.smaato.sdk.core.network.NetworkClient;

/**
 * An error kind with the exception it came from as the cause.
 */
public class NetworkLayerException extends Exception {
    public final NetworkClient.Error errorType;

    public NetworkLayerException(NetworkClient.Error errorType, Exception cause) {
        super(String.valueOf(errorType), cause);
        this.errorType = errorType;
    }
}
