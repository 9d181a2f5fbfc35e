// Stand-in for the AppLovin SDK settings (com.applovin.sdk.AppLovinSdkSettings): keeps what it is
// given.
package com.applovin.sdk;

/**
 * SDK-wide settings; only the mute flag is used.
 */
public class AppLovinSdkSettings {

    private boolean muted;

    public void setMuted(boolean muted) {
        // Only kept here; the SDK mutes ad audio.
        this.muted = muted;
    }
}
