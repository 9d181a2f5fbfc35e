// Stand-in for the Smaato SDK's Whatever.
package com.smaato.sdk.core.util;

/**
 * The result of a task whose outcome carries no value.
 */
public enum Whatever {
    INSTANCE
}
