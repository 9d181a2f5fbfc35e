// Stand-in for the AppLovin SDK entry point (com.applovin.sdk.AppLovinSdk); there is no ad server
// here, so initialisation only reports the stand-in configuration.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One SDK instance per process holding its settings and user identifier.
 */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;
    private String userIdentifier;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Reports the configuration on the main thread, as the SDK does once it has started.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Nothing is set up and no server is contacted, unlike the SDK; every call posts a new
        // configuration.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
