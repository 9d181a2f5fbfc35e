/*
 * Settings page that only inflates the notifications preference layout, so any behaviour comes
 * from the setting views inside that layout.
 */
package com.melnovio.cleaners.activity.settings.fragments;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.settings.base.BaseFragment;

public class FragmentNotifications extends BaseFragment {
    public static FragmentNotifications newInstance() {
        return new FragmentNotifications();
    }

    /**
     * Nothing is wired here; the rows bind themselves to preferences as they are inflated.
     */
    @Override
    public void bindViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.a_preferences_notifications;
    }
}
