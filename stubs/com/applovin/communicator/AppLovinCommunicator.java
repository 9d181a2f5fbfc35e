// Stand-in for the AppLovin communicator (com.applovin.communicator.AppLovinCommunicator); the
// stand-in SDK publishes no messages, so subscriptions receive nothing.
package com.applovin.communicator;

import android.content.Context;

import java.util.List;

/**
 * Message bus between the SDK and its subscribers.
 */
public class AppLovinCommunicator {

    private static final AppLovinCommunicator instance = new AppLovinCommunicator();

    public static AppLovinCommunicator getInstance(Context context) {
        return instance;
    }

    /**
     * Empty in this stub, so a subscriber never hears of anything, unlike the SDK, which delivers
     * its topics' messages.
     */
    public void subscribe(AppLovinCommunicatorSubscriber subscriber, List<String> topics) {
    }

    public void unsubscribe(AppLovinCommunicatorSubscriber subscriber, List<String> topics) {
    }
}
