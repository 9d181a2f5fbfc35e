/*
 * Base Activity that subscribes to AppLovin communicator topics for its lifetime and picks a live
 * theme when the publisher is not in debug mode. It also offers a helper that starts another
 * activity and hands back its instance once that activity is created.
 */
package com.applovin.impl.mediation.debugger.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorSubscriber;
import com.applovin.impl.sdk.utils.Utils;
import com.melnovio.cleaners.R;

import lib.common.activity.events.callbacks.ActivityLifecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediationDebuggerActivity extends Activity implements AppLovinCommunicatorSubscriber {
    /**
     * Empty by default, so nothing is subscribed unless entries are added before onCreate runs.
     */
    public List<String> communicatorTopics = new ArrayList<>();

    public interface ActivityConsumer<T extends Activity> {
        void onActivityReady(T t);
    }

    public String getCommunicatorId() {
        return getClass().getSimpleName();
    }

    public void onCreate(Bundle bundle) {
        if (!Utils.isPubInDebugMode(this)) {
            // The theme is set before super.onCreate so it applies to the window.
            setTheme(R.style.com_applovin_mediation_MaxDebuggerActivity_Theme_Live);
        }
        super.onCreate(bundle);
        if (this.communicatorTopics != null && this.communicatorTopics.size() > 0) {
            AppLovinCommunicator.getInstance(this).subscribe(this, this.communicatorTopics);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Uses the same topic list that onCreate checked, so it unsubscribes whatever was
        // subscribed there.
        if (this.communicatorTopics != null && this.communicatorTopics.size() > 0) {
            AppLovinCommunicator.getInstance(this).unsubscribe(this, this.communicatorTopics);
        }
    }

    /**
     * Incoming messages are ignored here.
     */
    public void onMessageReceived(AppLovinCommunicatorMessage appLovinCommunicatorMessage) {
    }

    // Starts the activity and hands its instance to the consumer once, on creation.
    @SuppressWarnings("unchecked")
    public <T extends Activity> void startActivity(final Class<T> activityClass, final lib.common.activity.events.ActivityLifecycleManager lifecycleManager, final ActivityConsumer<T> consumer) {
        // The callback fires for every created activity but acts only on an instance of
        // activityClass, then removes itself, so the consumer runs at most once.
        lifecycleManager.addCallbacks(new ActivityLifecycleAdapter() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activityClass.isInstance(activity)) {
                    consumer.onActivityReady((T) activity);
                    lifecycleManager.removeCallbacks(this);
                }
            }
        });
        // Launched after the callback is registered so the new activity's creation is not missed.
        startActivity(new Intent(this, activityClass));
    }
}
