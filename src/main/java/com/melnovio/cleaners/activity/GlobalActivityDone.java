/*
 * Completion screen shown after a cleaner, CPU cooler or speed booster run. newIntent puts the
 * source in the "from" extra. onCreate matches it against CLEANER, CPU or SPEED to pick one
 * background drawable for the container, status bar and action bar, along with a title. Back, the
 * back icon and any toolbar item all start MainActivity instead of returning to the previous
 * screen. The banner is attached on resume and hidden on pause.
 */
package com.melnovio.cleaners.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.BaseStatusBar;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.main.MainActivity;

import app.ads.max.BannerAds;

public class GlobalActivityDone extends SpeedAbstractActivity {

  /**
   * These are the three values of the "from" extra that onCreate recognises; any other value keeps
   * the layout's default colours and title.
   */
  public static final String CPU = "CPU";
  public static final String CLEANER = "CLEANER";
  public static final String SPEED = "SPEED";
  public LinearLayout bannerContainer;

  public static Intent newIntent(Context context, String from) {
    Intent intent = new Intent(context, GlobalActivityDone.class);
    // FLAG_ACTIVITY_NO_ANIMATION makes this screen appear without a transition.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("from", from);
    return intent;
  }

  /**
   * Super is not called, so this activity is not finished; MainActivity is started on top of it
   * instead.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_global_done);
    final String from = getIntent().getStringExtra("from");
    final BaseStatusBar statusBar = findViewById(R.id.statusBar);
    final ConstraintLayout container = findViewById(R.id.container);
    bannerContainer = findViewById(R.id.banner_container);
    final View backButton = findViewById(R.id.back_icon);
    // The back icon runs the same override as the system back button.
    backButton.setOnClickListener((v) -> onBackPressed());
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Without a "from" extra the layout defaults stay; a switch on a null String would throw a
    // NullPointerException, so it returns first.
    if (from == null) {
      return;
    }
    switch (from) {
      case CLEANER:
        {
          // The same Drawable instance goes to the status bar and the action bar, while the
          // container inflates its own copy from the resource id.
          final Drawable dr = getResources().getDrawable(R.drawable.background_green);
          container.setBackgroundResource(R.drawable.background_green);
          statusBar.setBackground(dr);
          getSupportActionBar().setBackgroundDrawable(dr);
          getSupportActionBar().setTitle(getString(R.string.title_cleaner));
          break;
        }
      case CPU:
        {
          final Drawable dr = getResources().getDrawable(R.drawable.background_yellow);
          container.setBackgroundResource(R.drawable.background_yellow);
          statusBar.setBackground(dr);
          getSupportActionBar().setBackgroundDrawable(dr);
          getSupportActionBar().setTitle(getString(R.string.cpu_cooler_title));
          break;
        }
      case SPEED:
        {
          final Drawable dr = getResources().getDrawable(R.drawable.background_orange);
          container.setBackgroundResource(R.drawable.background_orange);
          statusBar.setBackground(dr);
          getSupportActionBar().setBackgroundDrawable(dr);
          getSupportActionBar().setTitle(getString(R.string.title_speed_booster));
          break;
        }
      default:
        break;
    }
  }

  /**
   * Every item, not only home, leads to onBackPressed, and returning true marks the item as
   * handled.
   */
  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    onBackPressed();
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    BannerAds.hide();
  }

  @Override
  public void onResume() {
    super.onResume();
    BannerAds.attachToLayout(this, bannerContainer);
    BannerAds.show();
  }
}
