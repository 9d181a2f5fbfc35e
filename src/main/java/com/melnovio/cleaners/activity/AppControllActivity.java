/*
 * Lists installed apps as one expandable group in CleanRecycleAdapter, with their total size in a
 * label. onCreate scans apps with CleanerUtils.scanAllApps and wraps them in a single JunkGroup
 * under CleanCategory.INSTALL_APP. With no apps it shows the empty icon and text; otherwise it
 * expands the group and sums item sizes into the memory label. A request launched with code 563
 * that returns RESULT_OK makes the adapter remove entries. The banner is attached and shown on
 * each resume and hidden on pause.
 */
package com.melnovio.cleaners.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.adapter.clean.CleanRecycleAdapter;
import com.melnovio.cleaners.adapter.clean.JunkGroup;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.ads.max.BannerAds;
import app.clean.category.CleanCategory;
import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.cleaner.util.RecyclerViews;

import java.util.ArrayList;
import java.util.List;

public class AppControllActivity extends SpeedAbstractActivity {

  /**
   * Set in onCreate and kept as a field because onActivityResult reaches it later, after another
   * screen returns.
   */
  public CleanRecycleAdapter cleanRecycleAdapter;
  /**
   * Looked up in onCreate and handed to BannerAds on every onResume.
   */
  public LinearLayout bannerContainer;

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Drop the handled entries once the launched request reports success
    if (requestCode == 563) {
      if (resultCode == RESULT_OK) {
        cleanRecycleAdapter.remove();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!SplashActivity.isInit(this)) {
      return;
    }
    setContentView(R.layout.activity_install_app);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.cleaner_apps));
    final RecyclerView recyclerView = findViewById(R.id.recycler_view);
    RecyclerViews.setup(recyclerView, this);
    Analytics.logEvent("SHOW_APP_CONTROLL_ACTIVITY");
    bannerContainer = findViewById(R.id.banner_container);
    final TextView memoryTextView = findViewById(R.id.text_memory);
    final TextView emptyText = findViewById(R.id.empty_text);
    final ImageView emptyIcon = findViewById(R.id.empty_icon);
    // The list holds only this one group, so group index 0, toggled below, is always the app
    // group.
    List<JunkGroup> list = new ArrayList<>();
    JunkGroup appGroup =
        new JunkGroup(
            getResources().getString(R.string.app_title),
            CleanCategory.INSTALL_APP,
            CleanerUtils.scanAllApps(getPackageManager(), null));
    list.add(appGroup);
    final TextView clean = findViewById(R.id.text_memory_clean);
    cleanRecycleAdapter = new CleanRecycleAdapter(this, list, null, memoryTextView, true);
    recyclerView.setAdapter(cleanRecycleAdapter);
    // With no scanned apps, the empty icon and text replace both the size label and the
    // text_memory_clean view.
    if (appGroup.getItems().isEmpty()) {
      emptyIcon.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      memoryTextView.setVisibility(View.GONE);
      clean.setVisibility(View.GONE);
    } else {
      // Expands the only group so the app rows show at once.
      cleanRecycleAdapter.toggleGroup(0);
      emptyIcon.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
      memoryTextView.setVisibility(View.VISIBLE);
      clean.setVisibility(View.VISIBLE);
      // The total is a long summed over every item of every group; items of 10 and 30 bytes give
      // formatSize(40). A long keeps large totals from overflowing an int.
      long memory = 0;
      for (JunkGroup jg : list) {
        List<JunkInfo> junk = jg.getItems();
        for (JunkInfo j : junk) {
          memory += j.getSize();
        }
      }
      memoryTextView.setText(CleanerUtils.formatSize(memory));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    BannerAds.hide();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Attaching before show places the banner in this screen's container each time the screen
    // returns to the front.
    BannerAds.attachToLayout(this, bannerContainer);
    BannerAds.show();
  }
}
