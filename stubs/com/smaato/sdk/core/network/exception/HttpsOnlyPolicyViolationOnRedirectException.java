// Stand-in for the Smaato SDK's HttpsOnlyPolicyViolationOnRedirectException.
package com.smaato.sdk.core.network.exception;

public class HttpsOnlyPolicyViolationOnRedirectException extends Exception {
}
