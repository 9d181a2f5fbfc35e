// Stand-in for Facebook's deferred app link data (com.facebook.applinks.a, called under its
// shortened name): there is no server, so every fetch answers "no link" (null).
package com.facebook.applinks;

import android.content.Context;

/**
 * The deferred app link of this install, fetched through a(context, handler).
 */
public class a {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(a appLinkData);
    }

    /**
     * Fetches the deferred app link; there is none, so the handler gets null at once.
     */
    public static void a(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }
}
