// Stand-in for the AppLovin SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration); a test
// sets the consent dialog state it reports through setConsentDialogState (default UNKNOWN).
package com.applovin.sdk;

/**
 * What the SDK reports after initialisation: whether a consent dialog applies to this user.
 */
public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    private static volatile ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    /**
     * Sets the state every configuration reports from now on.
     */
    public static void setConsentDialogState(ConsentDialogState state) {
        // The SDK has no such setter; its state comes from its server during initialisation.
        consentDialogState = state;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }
}
