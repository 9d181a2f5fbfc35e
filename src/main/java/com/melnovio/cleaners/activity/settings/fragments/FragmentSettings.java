/*
 * Main settings page. bindViews wires three things: a button that pushes the notifications page, a
 * dark-mode switch whose saved key changes reach keyChanged, and a notification-killer switch
 * whose toggles reach preferenceChange. The killer mode is stored through a LockStore built on
 * that switch's SharedPreferences. onResume re-reads the mode each time the page resumes so the
 * switch matches it. Below Lollipop the killer switch is hidden and lockerSettings stays null.
 */
package com.melnovio.cleaners.activity.settings.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.premium.PremiumActivity;
import com.melnovio.cleaners.activity.settings.base.BaseFragment;
import com.melnovio.cleaners.activity.settings.views.SwitchBoxSetting;
import com.melnovio.cleaners.activity.toolkit.NotificationKillerPermissionActivity;
import com.melnovio.cleaners.services.locker.LockService;
import com.melnovio.cleaners.services.notifications.NotificationService;

import app.cleaner.util.AppPrefs;
import e.m.a.m0.b.lock.LockUtils;
import app.prefs.listeners.PrefBooleanListener;
import app.prefs.listeners.PrefKeyListener;

public class FragmentSettings extends BaseFragment implements PrefKeyListener, PrefBooleanListener {
    public SwitchBoxSetting checkBoxNotificationKiller;
    public LockUtils.LockStore lockerSettings;

    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    @Override
    public void bindViews() {
        // The "notifications" string is the tag passed to the activity's addFragment together with
        // the new page.
        viewFragment.findViewById(R.id.btnNotifications).setOnClickListener(view ->
                baseActivity.addFragment(FragmentNotifications.newInstance(), "notifications"));

        SwitchBoxSetting switchDarkMode = viewFragment.findViewById(R.id.checkBoxDarkMode);
        // For non-VIP users the row is greyed and its inner controls are made unclickable. A click
        // on the whole setting view opens the premium screen and finishes the settings activity.
        if (!AppPrefs.isVip()) {
            switchDarkMode.setSummary(getString(R.string.txt_get_premium));
            switchDarkMode.setDisabledAppearance();
            switchDarkMode.setOnClickListener(view -> {
                startActivity(PremiumActivity.newIntentFromSettings(getContext()));
                baseActivity.finish();
            });
        }
        // This is set for every user, and keyChanged reacts only to the "black_theme" key.
        switchDarkMode.setListenerKeyChanged(this);

        checkBoxNotificationKiller = viewFragment.findViewById(R.id.checkBoxNotificationKiller);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The store shares whichever SharedPreferences the switch chose from its layout
            // attributes, so the mode and the switch use one file.
            lockerSettings = new LockUtils.LockStore(checkBoxNotificationKiller.getDatabase());
            // The switch only calls this listener in its file-without-key mode, since
            // notifyPreferenceChange is used nowhere else.
            checkBoxNotificationKiller.setListenerChange(this);
        } else {
            checkBoxNotificationKiller.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_preferences;
    }

    @Override
    public void keyChanged(SharedPreferences preferences, String key) {
        // An unset key reads as false here, which selects MODE_NIGHT_NO.
        if (key.equals("black_theme")) {
            if (preferences.getBoolean(key, false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // lockerSettings is null below Lollipop, where the switch is hidden.
        if (lockerSettings != null) {
            // valueOf throws if the stored string is null or is not the name of a Mode constant.
            LockService.Mode mode = LockService.Mode.valueOf(lockerSettings.getMode());
            // setState only changes what is shown; it writes nothing and calls no listener.
            checkBoxNotificationKiller.setState(mode.equals(LockService.Mode.WITH_NOTIFICATION_KILLER));
        }
    }

    @Override
    public boolean preferenceChange(String key, boolean newValue) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Returning false makes the switch flip back, so it stays unchanged until the
            // notification listener permission is granted.
            if (!NotificationService.isListenerEnabled(getContext())) {
                startActivity(new Intent(getContext(), NotificationKillerPermissionActivity.class));
                return false;
            }

            // The mode is saved first. Only a lock service that is already running is told to pick
            // it up; a stopped one is not started.
            if (newValue) {
                lockerSettings.setMode(LockService.Mode.WITH_NOTIFICATION_KILLER);
                if (LockUtils.isServiceRunning(getContext())) {
                    LockUtils.sendUpdateMode(getContext());
                }
            } else {
                lockerSettings.setMode(LockService.Mode.DEFAULT);
                if (LockUtils.isServiceRunning(getContext())) {
                    LockUtils.sendUpdateMode(getContext());
                }
            }

        }
        // Below Lollipop this accepts the change without storing anything, though the switch is
        // hidden there.
        return true;
    }
}
