/*
 * Settings row with a title, a summary and a checkbox tied to one boolean in the default
 * SharedPreferences. The key comes from XML attributes. Each constructor declared here calls
 * initViews after super. A tap on the row flips and saves the value; a tap on the box saves the
 * state the box has already taken. Both paths then tell keyChangedListener, and the change
 * listener is never used.
 */
package com.melnovio.cleaners.activity.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnovio.cleaners.R;

public class CheckBoxSetting extends BoxSetting {

    public TextView titleView;
    public TextView summaryView;
    public CheckBox checkBox;
    public View buttonContainer;
    public String preferenceKey;

    public CheckBoxSetting(Context context) {
        super(context);
        initViews(context, null);
    }

    public final void initViews(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_setting_checkbox, this);
        // Reads the BoxSetting key, summary and title attributes. attrs is null when built
        // through the one-argument constructor.
        TypedArray attrBox = context.obtainStyledAttributes(attrs, R.styleable.BoxSetting);

        titleView = findViewById(R.id.textTitle);
        summaryView = findViewById(R.id.textSummary);
        checkBox = findViewById(R.id.checkBox);

        // A missing title or summary attribute yields null, which leaves the text empty.
        titleView.setText(attrBox.getString(R.styleable.BoxSetting_boxTitle));
        summaryView.setText(attrBox.getString(R.styleable.BoxSetting_boxSummary));
        preferenceKey = attrBox.getString(R.styleable.BoxSetting_boxPreferenceKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that has not been stored yet shows as checked.
        checkBox.setChecked(preferences.getBoolean(preferenceKey, true));
        attrBox.recycle();

        buttonContainer = findViewById(R.id.button);
        // A row tap flips the box first, then stores the new value, so a box that was off saves
        // true.
        buttonContainer.setOnClickListener((v) -> {
            checkBox.setChecked(!checkBox.isChecked());
            preferences.edit().putBoolean(preferenceKey, checkBox.isChecked()).apply();
            if (keyChangedListener != null) {
                keyChangedListener.keyChanged(preferences, preferenceKey);
            }
        });

        // The CheckBox has already toggled itself before this listener runs, so this only saves
        // and notifies.
        checkBox.setOnClickListener((v) -> {
            preferences.edit().putBoolean(preferenceKey, checkBox.isChecked()).apply();
            if (keyChangedListener != null) {
                keyChangedListener.keyChanged(preferences, preferenceKey);
            }
        });
    }

    public boolean getKeyValue() {
        // An unset key reads as checked, as it is shown.
        return preferences.getBoolean(preferenceKey, true);
    }

    public CheckBoxSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CheckBoxSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }
}
