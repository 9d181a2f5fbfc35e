// Stand-in for the Smaato SDK's TooManyRedirectsException.
package com.smaato.sdk.core.network.exception;

public class TooManyRedirectsException extends Exception {
}
