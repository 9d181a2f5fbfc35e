/*
 * Shows the about screen: a toolbar with an up arrow, a description that opens PolicyActivity with
 * the "url" extra set to "policy" when tapped, and the app's version name read from the package
 * manager. Analytics events record the screen being shown and the description being tapped.
 */
package com.melnovio.cleaners.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;

import app.cleaner.util.Analytics;

public class AboutActivity extends SpeedAbstractActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When SplashActivity.isInit returns false, onCreate stops right after super, before any
    // layout is set or views are looked up.
    if (!SplashActivity.isInit(this)) {
      return;
    }
    setContentView(R.layout.activity_about);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    Analytics.logEvent("SHOW_ABOUT_ACTIVITY");
    getSupportActionBar().setTitle(getResources().getString(R.string.cleaner_about));
    getSupportActionBar().setElevation(0);
    final TextView about = findViewById(R.id.about_description);
    // LinkMovementMethod makes link spans in the description respond to touches, while the click
    // listener opens the policy screen for taps on the view.
    about.setMovementMethod(LinkMovementMethod.getInstance());
    about.setOnClickListener(
        v -> {
          Analytics.logEvent("touch_ABOUT_policy");
          final Intent intent = new Intent(AboutActivity.this, PolicyActivity.class);
          intent.putExtra("url", "policy");
          startActivity(intent);
        });
    final TextView version = findViewById(R.id.about_app_version);
    try {
      final PackageInfo pInfo =
          getPackageManager().getPackageInfo(getPackageName(), 0);
      version.setText(pInfo.versionName);
    } catch (final PackageManager.NameNotFoundException e) {
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the up arrow enabled in onCreate; after finish() the super call still
    // runs.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
