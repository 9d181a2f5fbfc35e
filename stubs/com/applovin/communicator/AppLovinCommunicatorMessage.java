// Stand-in for the AppLovin communicator message (com.applovin.communicator.AppLovinCommunicatorMessage).
package com.applovin.communicator;

/**
 * A message published on a communicator topic.
 */
public class AppLovinCommunicatorMessage {
}
