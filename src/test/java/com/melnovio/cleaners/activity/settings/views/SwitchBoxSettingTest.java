/*
 * Builds SwitchBoxSetting views directly from attribute sets and checks each of its three storage
 * modes: a file and a key, a key alone, and a file alone. row() adds only the attributes it is
 * given, so a null file or key leaves that attribute out.
 */
package com.melnovio.cleaners.activity.settings.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.melnovio.cleaners.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SwitchBoxSetting's three storage modes, chosen by its file and key attributes. */
@RunWith(RobolectricTestRunner.class)
public class SwitchBoxSettingTest {

    /**
     * A plain resumed Activity serves as the context; the rows write to its preferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void storageModes() {
        // file and key: that file, on while unset
        SwitchBoxSetting both = row("ROWS", "sound");
        assertTrue(both.switchView.isChecked());
        assertTrue(both.getKeyValue());
        both.buttonContainer.performClick();
        // The click turns the row off and writes false under "sound" in ROWS; the read's default
        // of true would make a missing value fail this check.
        assertFalse(activity.getSharedPreferences("ROWS", Context.MODE_PRIVATE).getBoolean("sound", true));

        // key only: default preferences, off while unset (the dark theme row, see SettingsTest)
        assertFalse(row(null, "sound").switchView.isChecked());

        // file only: the listener decides (the notification-killer row); without one the change flips back
        SwitchBoxSetting file = row("ROWS", null);
        file.buttonContainer.performClick();
        // The click does not stick, and the switch ends unchecked.
        assertFalse(file.switchView.isChecked());
    }

    private SwitchBoxSetting row(String file, String key) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (file != null) attrs.addAttribute(R.attr.boxPreferenceFile, file);
        if (key != null) attrs.addAttribute(R.attr.boxPreferenceKey, key);
        return new SwitchBoxSetting(activity, attrs.build());
    }
}
