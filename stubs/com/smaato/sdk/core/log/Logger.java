// Stand-in for the Smaato SDK's Logger.
package com.smaato.sdk.core.log;

/**
 * Receives the errors of network tasks.
 */
public interface Logger {
    void error(String message, Object... args);
}
