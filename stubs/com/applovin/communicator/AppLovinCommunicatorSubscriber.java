// Stand-in for the AppLovin communicator subscriber (com.applovin.communicator.AppLovinCommunicatorSubscriber).
package com.applovin.communicator;

/**
 * Receives the messages of the topics it subscribed to.
 */
public interface AppLovinCommunicatorSubscriber {
    String getCommunicatorId();

    void onMessageReceived(AppLovinCommunicatorMessage message);
}
