/*
 * Hosts the home screen: a pager that, when it has two pages, keeps swiping locked until a native
 * ad arrives, a navigation drawer, and five feature buttons that each record a click in the shared
 * session before opening their screen behind an hourly interstitial gate. The recorded clicks
 * decide on back press whether a speed, CPU or security dialog is shown before leaving. Banner ads
 * are attached and shown on resume, hidden on pause, and retained while the drawer is open. On
 * resume the activity restarts from the splash screen when the launch has expired or the activity
 * is more than an hour old.
 */
package com.melnovio.cleaners.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnovio.cleaners.R;
import com.google.android.material.navigation.NavigationView;
import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.AboutActivity;
import com.melnovio.cleaners.activity.AppControllActivity;
import com.melnovio.cleaners.activity.ReviewActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader;
import com.melnovio.cleaners.activity.clean.CleanerActivityStep1Permission;
import com.melnovio.cleaners.activity.cpu.CpuActivity1Permission;
import com.melnovio.cleaners.activity.lock.LockerInputActivity;
import com.melnovio.cleaners.activity.lock.LockerPermissionActivity;
import com.melnovio.cleaners.activity.premium.PremiumActivity;
import com.melnovio.cleaners.activity.security.SecurityActivityStep1Loader;
import com.melnovio.cleaners.activity.settings.SettingsBaseActivity;
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission;
import com.melnovio.cleaners.activity.toolkit.NotificationKillerPermissionActivity;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;
import app.cleaner.core.RatePrompt;
import app.cleaner.util.VipController;
import app.ads.AdmobNativeUtils;
import app.ads.Disposable;
import app.ads.max.BannerAds;
import app.ads.max.InterstitialAds;
import app.mainpager.MainViewPagerRefresher;
import app.theme.ThemeManager;
import app.event.EventTracker;
import app.event.model.EventUtil;
import app.event.model.TrackedEvent;
import app.dialog.base.DialogBase;
import app.dialog.feature.CpuDialog;
import app.dialog.feature.SecurityDialog;
import app.dialog.feature.SpeedDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends SpeedAbstractActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Registration for native-ad callbacks, kept so it can be disposed either after the first
     * non-null ad or in onDestroy, whichever comes first.
     */
    public Disposable adNativeDisposable;
    /**
     * Declared final with a constant initializer, so it is a compile-time constant and can be used
     * as a case label in onActivityResult.
     */
    public final int REQUEST_FROM_LOCKER_PERMISSION = 1;
    /**
     * Session shared through the application; the click buttons write events into it and
     * onBackPressed reads them back.
     */
    public final EventTracker session = MyApplication.getInstance().getCurrentSession();
    public NavigationView navigationView;
    public LinearLayout bannerContainer;

    /**
     * Set at the start of onCreate, before any early return, so onResume can always compute the
     * one-hour age limit from it.
     */
    public Date createTime;

    /**
     * Gates the feature buttons: an interstitial is shown only if more than an hour has passed
     * since the stored timestamp, otherwise the action runs at once.
     */
    public void checkShowAdsByButton(InterstitialAds.Callback action) {
        try {
            final SharedPreferences timer = getBaseContext().getSharedPreferences("ad_timer", Context.MODE_PRIVATE);
            // A missing key reads as 0, so the very first press always passes the check and shows
            // an ad.
            long lastInCallAdTimer = timer.getLong("ad", 0);
            long waitTime = 60 * 60 * 1000;
            // Both branches store the current time, so any press restarts the hour. For example,
            // presses at minutes 0, 30 and 80 show no ad at 30 or 80, because 80 is within an hour
            // of 30.
            if (lastInCallAdTimer + waitTime < new Date().getTime()) {
                timer.edit().putLong("ad", new Date().getTime()).commit();

                // The action is passed along, so the feature screen opens through the ad's
                // callback rather than from here.
                InterstitialAds.showAd(InterstitialAds.InterstitialType.ADDITIONAL, action);

            } else {
                timer.edit().putLong("ad", new Date().getTime()).commit();
                action.run();
            }
        } catch (Exception e) {
            // Any failure in reading or writing the timer falls back to running the action without
            // an ad, so the button still works.
            action.run();
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // On RESULT_OK the locker input screen opens with false; any other result code does
            // nothing here.
            case REQUEST_FROM_LOCKER_PERMISSION: {
                if (resultCode == RESULT_OK) {
                    startActivity(LockerInputActivity.newIntent(this, false));
                }
                break;
            }
        }

        // Called for every request code, including ones with no case above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The callback gets an event that is compared with the three click events and NO_EVENT.
        // For the first three, the matching dialog is shown and the real back navigation waits
        // until it is dismissed. An event matching none of the four branches leaves the back press
        // unhandled.
        session.findFirstUnrecorded(
                Arrays.asList(
                        TrackedEvent.CLICK_SPEED,
                        TrackedEvent.CLICK_CPU,
                        TrackedEvent.CLICK_SECURITY

                ), (event) -> {

                    if (EventUtil.isSameEvent(TrackedEvent.CLICK_SPEED, event)) {
                        DialogBase dialog = new SpeedDialog(this);
                        // super.onBackPressed inside the lambda refers to the activity's
                        // superclass, so dismissing the dialog finishes the normal back
                        // navigation.
                        dialog.setDismissListener(() -> super.onBackPressed());
                        dialog.show();
                    } else if (EventUtil.isSameEvent(TrackedEvent.CLICK_CPU, event)) {
                        DialogBase dialog = new CpuDialog(this);
                        dialog.setDismissListener(() -> super.onBackPressed());
                        dialog.show();
                    } else if (EventUtil.isSameEvent(TrackedEvent.CLICK_SECURITY, event)) {
                        DialogBase dialog = new SecurityDialog(this);
                        dialog.setDismissListener(() -> super.onBackPressed());
                        dialog.show();
                    } else if (EventUtil.isSameEvent(TrackedEvent.NO_EVENT, event)) {
                        super.onBackPressed();
                    }

                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createTime = new Date();

        setContentView(R.layout.activity_main);
        bannerContainer = findViewById(R.id.banner_container);
        ViewPager2 viewPager2 = findViewById(R.id.view_pager2);
        // Keeps up to two pages on each side of the current one alive, which covers both pages
        // when the adapter has two.
        viewPager2.setOffscreenPageLimit(2);
        MainViewPagerRefresher refresher = new MainViewPagerRefresher(this, viewPager2);
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getApplicationContext(), getSupportFragmentManager(), getLifecycle());

        viewPager2.setAdapter(mainViewPagerAdapter);
        // The dots indicator and native-ad listener are set up only for a two-page adapter; with
        // any other count the pager gets neither.
        if (mainViewPagerAdapter.getItemCount() == 2) {
            dotsIndicator.setViewPager2(viewPager2);

            adNativeDisposable = AdmobNativeUtils.INSTANCE.registerReceiver("MAINACTIVITY", (ad) -> {
                // Without an ad the user is held on page 0: swiping is turned off, a pager already
                // on page 1 is moved back, and the dots are hidden.
                if (ad == null) {
                    viewPager2.setUserInputEnabled(false);

                    if (viewPager2.getCurrentItem() == 1)
                        viewPager2.setCurrentItem(0);

                    dotsIndicator.setVisibility(View.INVISIBLE);
                } else {
                    viewPager2.setUserInputEnabled(true);
                    refresher.enableAutoRefreshing();

                    dotsIndicator.setVisibility(View.VISIBLE);
                    // After the first ad arrives, the registration is dropped, so later callbacks
                    // can no longer lock the pager again.
                    if (adNativeDisposable != null)
                        adNativeDisposable.dispose();
                }
            });
        }

        // Runs before the splash check below, so interstitials are initialised even when onCreate
        // returns early.
        InterstitialAds.initAd(this);

        // Everything after this point, including the toolbar, drawer and buttons, is skipped when
        // the check fails.
        if (!SplashActivity.isInit(this))
            return;

        if (SplashActivity.getUtils(this).isLaunchExpired())
            SplashActivity.getUtils(this).relaunchSplash(this);

        ThemeManager.instance.recordThemeState(MainActivity.class.getSimpleName());

        // enable vip prompt
        if (!AppPrefs.isVip()) {
            VipController vipController = VipController.create(this);
            vipController.setOpenAfter(7);
            vipController.checkVipPrompt();
        }

        // Unlike the VIP prompt above, the rate prompt is checked for every user.
        RatePrompt ratePromptController = RatePrompt.create(this);
        ratePromptController.setOpenAfter(5);
        ratePromptController.checkRatePrompt();

        Analytics.logEvent("SHOW_MAIN_ACTIVITY");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Opening the drawer retains the banner and closing it releases it, so the two calls are
        // paired for each open and close.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                BannerAds.release();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                BannerAds.retain();
            }
        };

        drawer.addDrawerListener(toggle);

        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.titleColor));

        // Syncs the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // For VIP users the VIP menu entry is restyled with white text on the pink background and
        // the VIP version label.
        if (AppPrefs.isVip()) {
            TextView menuTxtView = (TextView) navigationView.getMenu().findItem(R.id.menu_vip).getActionView().findViewById(R.id.menu_txt);
            menuTxtView.setTextColor(getResources().getColor(R.color.colorWhite));
            menuTxtView.setBackground(getResources().getDrawable(R.drawable.pink_btn_full));
            menuTxtView.setText(getString(R.string.vip_version));
        }


        findViewById(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("touch_buttonClean");
                // Recorded before the ad gate, so the click counts for the back-press dialog logic
                // even if the user never reaches the cleaner screen.
                session.record(TrackedEvent.CLICK_CLEAN);

                checkShowAdsByButton(new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(MainActivity.this, CleanerActivityStep1Permission.class);
                        startActivity(intent);

                    }
                });


            }
        });
        findViewById(R.id.button_speedup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.logEvent("touch_buttonSpeed");
                // CLICK_SPEED, CLICK_CPU and CLICK_SECURITY are the events that onBackPressed
                // looks up; the clean and battery clicks are recorded but not checked there.
                session.record(TrackedEvent.CLICK_SPEED);
                checkShowAdsByButton(new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(MainActivity.this, SpeedUpActivityStep1Permission.class);
                        startActivity(intent);

                    }
                });


            }
        });
        findViewById(R.id.button_cpu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("touch_buttonCpu");
                session.record(TrackedEvent.CLICK_CPU);

                checkShowAdsByButton(new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(MainActivity.this, CpuActivity1Permission.class);
                        startActivity(intent);

                    }
                });


            }
        });
        findViewById(R.id.button_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("touch_buttonBattery");
                session.record(TrackedEvent.CLICK_BATTERY);

                checkShowAdsByButton(new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(MainActivity.this, BatteryActivityStep1Loader.class);
                        startActivity(intent);
                    }
                });

            }
        });
        findViewById(R.id.button_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.logEvent("touch_Sec");
                session.record(TrackedEvent.CLICK_SECURITY);

                checkShowAdsByButton(new InterstitialAds.Callback() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(MainActivity.this, SecurityActivityStep1Loader.class);
                        startActivity(intent);
                    }
                });

            }
        });
    }

    @Override
    public void onDestroy() {
        // Covers the case where no ad ever arrived, so the registration made in onCreate is still
        // active.
        if (adNativeDisposable != null)
            adNativeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Each branch opens at most one screen; an unknown id opens nothing, but the drawer is
        // still closed and the selection still reported as handled.
        if (id == R.id.menu_about) {
            Analytics.logEvent("touch_buttonAbout");
            startActivity(new Intent(MainActivity.this, AboutActivity.class));

        } else if (id == R.id.menu_all_apps) {
            Analytics.logEvent("touch_buttonAllApp");
            startActivity(new Intent(MainActivity.this, AppControllActivity.class));
        } else if (id == R.id.menu_review) {
            // ReviewActivity.REQUEST has no case in onActivityResult, so its result goes only to the
            // superclass.
            startActivityForResult(ReviewActivity.newIntent(this), ReviewActivity.REQUEST);

        } else if (id == R.id.menu_vip) {
            startActivity(PremiumActivity.newIntent(this, false, ""));

        } else if (id == R.id.menu_setting) {
            startActivity(SettingsBaseActivity.newIntent(this));

        } else if (id == R.id.menu_locker) {
            Analytics.logEvent("touch_buttonLocker");
            startActivity(LockerPermissionActivity.newIntent(this));
        } else if (id == R.id.menu_notification) {
            startActivity(new Intent(MainActivity.this, NotificationKillerPermissionActivity.class));
        }

        // The drawer is looked up again here because onCreate keeps no reference to it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("123", "onPause");

        // Paired with the attach and show in onResume, so the banner is visible only while the
        // activity is in the foreground.
        BannerAds.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning after finish skips the theme check and banner setup for an activity that is
        // going away.
        if (SplashActivity.getUtils(this).isLaunchExpired()) {
            final Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            // CLEAR_TOP removes activities above an existing splash instance in the task instead
            // of stacking a new one on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return;
        }

        // Recreates the activity when the theme recorded under this class name has changed since
        // onCreate.
        ThemeManager.instance.recreateIfThemeChanged(this, MainActivity.class.getSimpleName());

        Date currentTime = new Date();

        // bannerContainer is assigned before the early return in onCreate, so it is set here even
        // when the rest of setup was skipped.
        BannerAds.attachToLayout(this, bannerContainer);
        BannerAds.show();

        // restart from the splash screen once the activity is older than an hour
        Calendar cal = Calendar.getInstance();
        cal.setTime(createTime);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        Date time = cal.getTime();

        // For example, an activity created at 9:15 and resumed at 10:20 is past its 10:15 limit,
        // so the splash is started and this activity finishes.
        if (currentTime.getTime() > time.getTime()) {
            final Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
