// Stand-in for the AppLovin privacy settings (com.applovin.sdk.AppLovinPrivacySettings): stores
// the consent and do-not-sell choices it is given.
package com.applovin.sdk;

import android.content.Context;

/**
 * The user's privacy choices, held for the process.
 */
public class AppLovinPrivacySettings {

    private static volatile boolean hasUserConsent;
    private static volatile boolean doNotSell;

    /**
     * The context is ignored here, while the SDK uses it to store the choice.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
