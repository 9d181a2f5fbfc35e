/*
 * Declares a platform accessibility service whose two required callbacks are empty, so enabling it
 * grants the service without it acting on any event or interruption.
 */
package com.melnovio.cleaners.services.clean;

import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the junk cleaner asks the user to enable. Being enabled is all the
 * cleaner checks; it reacts to no event.
 */
public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
