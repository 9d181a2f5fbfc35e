// Stand-in for the Smaato SDK's HttpsOnlyPolicyViolationException.
package com.smaato.sdk.core.network.exception;

public class HttpsOnlyPolicyViolationException extends Exception {
}
