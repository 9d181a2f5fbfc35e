// Stand-in for the Smaato SDK's SomaApiContext.
package com.smaato.sdk.core.framework;

/**
 * The context a network task runs in. The callers only pass it along.
 */
public final class SomaApiContext {
}
