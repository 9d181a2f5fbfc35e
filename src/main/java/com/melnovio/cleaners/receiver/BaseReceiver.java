/*
 * Wraps registerReceiver and unregisterReceiver behind a flag so that each runs only when the flag
 * says it is needed.
 */
package com.melnovio.cleaners.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver registered at run time that remembers whether it is registered, so a second
 * register or unregister call does nothing.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Reflects only calls made through these two methods; unregister needs the same context that
     * register used.
     */
    public boolean isRegistered;

    public void register(Context context, IntentFilter filter) {
        if (!isRegistered) {
            context.registerReceiver(this, filter);
            isRegistered = true;
        }
    }

    public void unregister(Context context) {
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }
}
