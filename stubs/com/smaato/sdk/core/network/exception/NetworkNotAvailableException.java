// Stand-in for the Smaato SDK's NetworkNotAvailableException.
package com.smaato.sdk.core.network.exception;

public class NetworkNotAvailableException extends Exception {
}
