/*
 * Starts the AppLovin SDK with MAX mediation and muted ads, records the consent dialog state the
 * SDK reports once it has initialised, and passes a saved click id on as the user identifier. The
 * consent state is kept in a volatile static so other threads can read it after the asynchronous
 * callback sets it. Until that callback runs, it is null.
 */
package app.ads.max;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInit {

    public static volatile String consentState;

    public static synchronized void initAppLovin(Context context) {
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.getInstance(context).getSettings().setMuted(true);
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                // Any dialog state other than these two is stored as the fallback string in the
                // last branch.
                if (appLovinSdkConfiguration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                    setConsentState("APPLIES");
                } else if (appLovinSdkConfiguration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                    setConsentState("DOES_NOT_APPLY");
                } else {
                    setConsentState("UNKOWN");
                }

            }
        });
        // The click id is applied right after the init request, without waiting for the listener
        // to run.
        applyClickId(context);
    }

    public static void applyClickId(Context context) {
        // With no saved CLICK_ID, the user identifier is left unset.
        String clickId = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).getString("CLICK_ID", null);
        if (clickId != null) {
            AppLovinSdk.getInstance(context).setUserIdentifier(clickId);
        }
    }

    public static String setConsentState(String state) {
        consentState = state;
        return state;
    }

    public static String getConsentState() {
        return consentState;
    }
}
