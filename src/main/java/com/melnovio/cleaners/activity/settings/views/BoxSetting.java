/*
 * Base row view for the settings screen. It holds the SharedPreferences that a subclass binds to,
 * plus two optional listeners. One listener is told after a value has been written; the other is
 * asked whether to accept a boolean change. Subclasses choose the preferences in their own
 * initialisation.
 */
package com.melnovio.cleaners.activity.settings.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.prefs.listeners.PrefBooleanListener;
import app.prefs.listeners.PrefKeyListener;

public abstract class BoxSetting extends LinearLayout {

    public PrefBooleanListener changeListener;
    public PrefKeyListener keyChangedListener;
    public SharedPreferences preferences;

    public BoxSetting(Context context) {
        super(context);
    }

    /**
     * With no change listener set this returns false, so a caller that reverts on false undoes
     * every toggle.
     */
    public boolean notifyPreferenceChange(String preferenceKey, boolean newValue) {
        if (changeListener != null)
            return changeListener.preferenceChange(preferenceKey, newValue);
        return false;
    }

    public void setListenerChange(PrefBooleanListener listener) {
        this.changeListener = listener;
    }

    public void setListenerKeyChanged(PrefKeyListener listener) {
        this.keyChangedListener = listener;
    }

    public BoxSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This constructor needs API 21 because LinearLayout only offers the four-argument form from
     * that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BoxSetting(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BoxSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
