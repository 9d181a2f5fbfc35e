// Stand-in for the Smaato SDK's ErrorMapper.
package com.smaato.sdk.core.network.execution;

import app.network.errors.NetworkErrors;

import com.smaato.sdk.core.network.NetworkClient;

/**
 * Turns a task's exception into what its listener gets. STANDARD is the app's own mapping to a
 * NetworkClient.Error.
 */
public interface ErrorMapper<T> {
    ErrorMapper<NetworkClient.Error> STANDARD = NetworkErrors::toClientError;

    T map(Exception exception);
}
