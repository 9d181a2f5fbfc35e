/*
 * Shows a prompt screen chosen by the "type" extra of the launching intent, resolved through
 * AlarmBroadcastReceiver.AlarmMessage.fromName, with title, button text, image and theme colours
 * picked per message type. On creation it also logs the stored referrer, runs
 * SplashActivity.backgroundInit and starts an interstitial load if ads are not yet initialised.
 * The action button hands packageName and the message name on to CleanPushActivity2Done and closes
 * this screen. Back and the toolbar home item both leave for MainActivity with SHOW_AD set.
 */
package com.melnovio.cleaners.activity.push;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.AlarmBroadcastReceiver;
import com.melnovio.cleaners.BaseStatusBar;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.main.MainActivity;

import app.ads.InitStatus;
import app.ads.max.InterstitialAds;
import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.cleaner.util.ReferrerStore;
import app.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

public class CleanPushActivity extends SpeedAbstractActivity {

  public Toolbar toolbar;
  public BaseStatusBar baseStatusBar;

  public View container;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_clean_push);

    // Check Referrer
    Analytics.logEvent(ReferrerStore.readReferrer(this));
    SplashActivity.backgroundInit(this);
    // Load Ad
    if (InterstitialAds.getInitStatus() != InitStatus.OK) {
      InterstitialAds.loadAd();
    }

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    AlarmBroadcastReceiver.AlarmMessage alarmMessage = AlarmBroadcastReceiver.AlarmMessage.fromName(getIntent().getStringExtra("type"));
    String from = getIntent().getStringExtra("from");
    // A missing "from" extra becomes an empty string so the from.equals checks in the branches
    // below always have a value to compare.
    if (from == null) {
      from = "";
    } else if (from.equals("toolkit")) {
      HashMap<String, Object> params = new HashMap<>();
      params.put("type", alarmMessage.name());
      Analytics.logEvent("CLEAN_FROM_TOOLKIT", params);
    }

    final String packageName = getIntent().getStringExtra("packageName");
    TextView title = findViewById(R.id.txtTitle);

    Button actionButton = findViewById(R.id.b);
    ImageView imageView = findViewById(R.id.imageView);
    container = findViewById(R.id.container);

    baseStatusBar = findViewById(R.id.status_bar);
    getSupportActionBar().setTitle(alarmMessage.titleRes());
    // Message types not handled by any branch keep the layout's own title, button text, image and
    // background; only the toolbar title from titleRes is set for them.
    if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.DELETE_APP) {
      title.setText(getString(R.string.JUNK_ADVICE_SUBTITLE));
      actionButton.setText(getString(R.string.JUNK_ADVICE_BUTTON));
      setBg(ThemeManager.instance.pickForTheme(R.drawable.b_boost_battery, R.color.colorClearHint));
      imageView.setImageResource(R.drawable.ic_junk_advice);
    } else if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.CHECK_APP) {
      String appName = "";
      Drawable icon = null;
      // Without a package name the subtitle gets an empty app name and the layout's image stays,
      // since icon remains null.
      if (packageName != null && !packageName.isEmpty()) {
        appName = CleanerUtils.getAppLabel(getPackageManager(), packageName);
        icon = CleanerUtils.getAppIcon(getPackageManager(), packageName);
      }
      title.setText(getString(R.string.ADBLOCK_BANNER_SUBTITLE, appName));
      actionButton.setText(getString(R.string.ADBLOCK_BANNER_BUTTON));
      setBg(ThemeManager.instance.pickForTheme(R.drawable.b_check_apps, R.color.colorPrimary));
      if (icon != null)
        imageView.setImageDrawable(icon);
    } else if (alarmMessage.getKey().equals(AlarmBroadcastReceiver.AlarmMessage.BATTERY.getKey())) {
      title.setText(getString(alarmMessage.messageRes()));
      actionButton.setText(getString(R.string.BUTTON_CM));
      setBg(ThemeManager.instance.pickForTheme(R.color.colorOrange, R.color.colorOrangeDark));
      imageView.setImageResource(R.drawable.ic_mouse_power_saving);
    } else if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.CPU) {
      // Opening from the toolkit picks the "2" variant of the status string; any other source gets
      // the plain one.
      if (from.equals("toolkit"))
        title.setText(getString(R.string.CPU_POP_STATUS_HIGH2));
      else
        title.setText(getString(R.string.CPU_POP_STATUS_HIGH));
      actionButton.setText(getString(R.string.BUTTON_CM));
      setBg(ThemeManager.instance.pickForTheme(R.drawable.b_clean_junk, R.color.colorClearHint));
      imageView.setImageResource(R.drawable.ic_clean_history);
    } else if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.SPEED_LOW) {
      if (from.equals("toolkit"))
        title.setText(getString(R.string.SPEED_POP_STATUS_LOW2));
      else
        title.setText(getString(R.string.SPEED_POP_STATUS_LOW));
      actionButton.setText(getString(R.string.BUTTON_CM));
      setBg(ThemeManager.instance.pickForTheme(R.drawable.b_scan_virus, R.color.colorGreen));
      imageView.setImageResource(R.drawable.ic_searching_virus);
    } else if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.FREE_SPACE) {
      if (from.equals("toolkit"))
        title.setText(getString(R.string.MEM_POP_STATUS_LOW2));
      else
        title.setText(getString(R.string.MEM_POP_STATUS_LOW));
      actionButton.setText(getString(R.string.BTN_MEM_BOOST));
      setBg(ThemeManager.instance.pickForTheme(R.color.colorOrange, R.color.colorOrangeDark));
      imageView.setImageResource(R.drawable.ic_car_mem_boost);
    } else if (alarmMessage == AlarmBroadcastReceiver.AlarmMessage.SCAN_VIRUS) {
      title.setText(getString(R.string.CN_SCAN_VIRUS));
      actionButton.setText(getString(R.string.N_SETTINGS_DO_SCAN_VIRUS));
      setBg(ThemeManager.instance.pickForTheme(R.drawable.b_check_apps, R.color.colorPrimary));
      imageView.setImageResource(R.drawable.ic_l_secure);
    }

    Map<String, Object> params = new HashMap<>();
    // The type parameter is sent as null when no message was resolved.
    params.put("type", alarmMessage == null ? null : alarmMessage.name());
    Analytics.logEvent("SHOW_NOTIF_1_ACTIVITY", params);

    // packageName is captured from the launching intent, and the type is passed on as the enum
    // name so the next screen receives the same string form.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("touch_NOTIF_1_PROCESS");
        Intent intent = new Intent(CleanPushActivity.this, CleanPushActivity2Done.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("packageName", packageName);
        intent.putExtra("type", alarmMessage.name());
        startActivity(intent);
        // Finishing here keeps this prompt out of the back stack behind the done screen.
        finish();
      }
    });
  }

  /**
   * Applies one resource to the status bar, the container and the toolbar so they show as a single
   * colour or drawable; callers choose that resource through ThemeManager.pickForTheme.
   */
  private void setBg(int resource) {
    baseStatusBar.setBackgroundResource(resource);
    container.setBackgroundResource(resource);
    toolbar.setBackgroundResource(resource);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home arrow opens MainActivity with SHOW_AD and finishes this screen; afterwards the
    // method still returns whatever the superclass returns for the item.
    if (item.getItemId() == android.R.id.home) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("SHOW_AD", true);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back never calls super, so it always opens MainActivity with SHOW_AD whatever activities are
    // below this one, then finishes this screen.
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("SHOW_AD", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
