/*
 * Settings row with a Switch whose XML attributes pick one of three storage modes: a named file
 * with a key, a named file with no key, or the default preferences with a key. In the keyed modes,
 * a click writes the new value and then calls keyChangedListener. In the file-only mode nothing is
 * written; the change listener decides, and the switch flips back when it returns false.
 * getDatabase exposes the chosen SharedPreferences to callers.
 */
package com.melnovio.cleaners.activity.settings.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnovio.cleaners.R;

public class SwitchBoxSetting extends BoxSetting {

    public TextView titleView;
    public TextView summaryView;
    public Switch switchView;
    public View buttonContainer;
    public String preferenceKey;

    public SwitchBoxSetting(Context context) {
        super(context);
        initViews(context, null);
    }

    public final void initViews(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_setting_switch, this);
        TypedArray attrBox = context.obtainStyledAttributes(attrs, R.styleable.BoxSetting);

        titleView = findViewById(R.id.textTitle);
        summaryView = findViewById(R.id.textSummary);
        switchView = findViewById(R.id.checkBox);
        buttonContainer = findViewById(R.id.button);

        titleView.setText(attrBox.getString(R.styleable.BoxSetting_boxTitle));
        summaryView.setText(attrBox.getString(R.styleable.BoxSetting_boxSummary));
        // boxPreferenceFile names a SharedPreferences file and boxPreferenceKey is the key.
        String preference = attrBox.getString(R.styleable.BoxSetting_boxPreferenceFile);
        preferenceKey = attrBox.getString(R.styleable.BoxSetting_boxPreferenceKey);

        attrBox.recycle();

        // With both file and key given, the switch reads and writes that key in the named file.
        if (preference != null & preferenceKey != null) {
            preferences = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
            // In this mode an unset key shows as on.
            switchView.setChecked(preferences.getBoolean(preferenceKey, true));

            buttonContainer.setOnClickListener((v) -> {
                switchView.setChecked(!switchView.isChecked());
                preferences.edit().putBoolean(preferenceKey, switchView.isChecked()).apply();
                if (keyChangedListener != null) {
                    keyChangedListener.keyChanged(preferences, preferenceKey);
                }
            });

            switchView.setOnClickListener((v) -> {
                preferences.edit().putBoolean(preferenceKey, switchView.isChecked()).apply();
                if (keyChangedListener != null) {
                    keyChangedListener.keyChanged(preferences, preferenceKey);
                }
            });

        } else if (preference != null) {
            // Without a key the change is only reported; the listener decides whether it sticks.
            preferences = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
            // Here the switch state is not loaded, so it starts as the layout leaves it. The file
            // name is passed to the listener in place of a key. Example: the switch is off and the
            // row is tapped, so it turns on; the listener returns false, and it is set back to
            // off.
            buttonContainer.setOnClickListener((v) -> {
                switchView.setChecked(!switchView.isChecked());

                if (!notifyPreferenceChange(preference, switchView.isChecked())) {
                    switchView.setChecked(!switchView.isChecked());
                }
            });

            // The Switch has already toggled before this runs, so refusal undoes that single
            // toggle.
            switchView.setOnClickListener((v) -> {
                if (!notifyPreferenceChange(preference, switchView.isChecked())) {
                    switchView.setChecked(!switchView.isChecked());
                }
            });
        } else {
            // With no file attribute the default preferences are used, and here an unset key shows
            // as off. This differs from the keyed file mode and from CheckBoxSetting, which show
            // on.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            switchView.setChecked(preferences.getBoolean(preferenceKey, false));
            buttonContainer.setOnClickListener((v) -> {
                switchView.setChecked(!switchView.isChecked());
                preferences.edit().putBoolean(preferenceKey, switchView.isChecked()).apply();
                if (keyChangedListener != null) {
                    keyChangedListener.keyChanged(preferences, preferenceKey);
                }
            });

            switchView.setOnClickListener((v) -> {
                preferences.edit().putBoolean(preferenceKey, switchView.isChecked()).apply();
                if (keyChangedListener != null) {
                    keyChangedListener.keyChanged(preferences, preferenceKey);
                }
            });
        }
    }

    /**
     * In the file-only mode these are preferences the switch itself never writes.
     */
    public SharedPreferences getDatabase() {
        return preferences;
    }

    /**
     * An unset key reads as the state shown for it, which differs between the storage modes.
     */
    public boolean getKeyValue() {
        return preferences.getBoolean(preferenceKey, switchView.isChecked());
    }

    /**
     * This changes only what is shown; it stores nothing and triggers no click listener.
     */
    public void setState(boolean state) {
        switchView.setChecked(state);
    }

    public SwitchBoxSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SwitchBoxSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public void setSummary(String summary) {
        summaryView.setText(summary);
    }

    /**
     * The switch is hidden, and both it and the row are made unclickable, so taps no longer reach
     * their own toggle listeners.
     */
    public void setDisabledAppearance() {
        int color = getContext().getResources().getColor(R.color.checkbox_disabled);
        buttonContainer.setBackgroundColor(color);
        switchView.setVisibility(INVISIBLE);
        switchView.setClickable(false);
        buttonContainer.setClickable(false);
    }
}
