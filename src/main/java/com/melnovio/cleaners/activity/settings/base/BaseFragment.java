/*
 * Base for the settings screen fragments. onAttach keeps the host as a SettingsBaseActivity,
 * onCreateView inflates the layout named by getLayoutId into viewFragment, and onViewCreated then
 * calls bindViews. Because of that order, subclasses can look up their views through viewFragment
 * inside bindViews.
 */
package com.melnovio.cleaners.activity.settings.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnovio.cleaners.activity.settings.SettingsBaseActivity;

public abstract class BaseFragment extends Fragment {
    public SettingsBaseActivity baseActivity;
    public View viewFragment;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        this.baseActivity = (SettingsBaseActivity) context;
        super.onAttach(context);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        viewFragment = inflater.inflate(getLayoutId(), container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // bindViews runs before super.onViewCreated, and viewFragment is already set by this
        // point.
        bindViews();
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void bindViews();

    public abstract int getLayoutId();
}
