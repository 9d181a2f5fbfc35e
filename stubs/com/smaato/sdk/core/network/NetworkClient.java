// Stand-in for the Smaato SDK's NetworkClient.
package com.smaato.sdk.core.network;

/**
 * Holds only the error kinds that the callers map exceptions to.
 */
public interface NetworkClient {
    enum Error {
        CANCELLED, IO_ERROR, NO_NETWORK_CONNECTION, TIMEOUT, IO_TOO_MANY_REDIRECTS, GENERIC
    }
}
