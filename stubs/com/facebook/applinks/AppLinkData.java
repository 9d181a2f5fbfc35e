// Stand-in for Facebook's deferred app link data (com.facebook.applinks.AppLinkData): the served
// library needs the app's Facebook id and Facebook's server, neither of which is here, so every
// fetch answers "no link" (null).
package com.facebook.applinks;

import android.content.Context;

/**
 * The deferred app link of this install, fetched through fetchDeferredAppLinkData(context, handler).
 */
public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * Fetches the deferred app link; there is none, so the handler gets null at once.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // Called at once on the caller's thread; Facebook's SDK calls back later from a background
        // thread.
        handler.onDeferredAppLinkDataFetched(null);
    }
}
