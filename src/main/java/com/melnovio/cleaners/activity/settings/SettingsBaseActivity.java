/*
 * Sets up the settings screen with a toolbar whose up arrow works as back, adds the first settings
 * fragment only on a fresh start, and pushes each further screen through addFragment so that back
 * or up pops it again.
 */
package com.melnovio.cleaners.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.settings.fragments.FragmentSettings;

/**
 * Hosts the settings screens: FragmentSettings first, and each screen it opens on top of it, so
 * back returns to the one below.
 */
public class SettingsBaseActivity extends SpeedAbstractActivity {

    /**
     * Explicit intent that starts this activity; it carries no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsBaseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the toolbar, so the action bar exists
        // here; it must follow setContentView so the toolbar can be found.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentSettings.newInstance(), "settings")
                    .commit();
        }
    }

    /**
     * Replaces what the container shows and records the step on the back stack under the same tag,
     * so back restores the previous screen instead of closing the activity.
     */
    public void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The up arrow acts as back: it leaves an opened screen first, then settings.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
