// Stand-in for the Smaato SDK's TaskCancelledException.
package com.smaato.sdk.core.network.exception;

public class TaskCancelledException extends Exception {
}
