/*
 * Drives MainActivity under Robolectric from the state the splash leaves. It checks the drawer and
 * feature buttons, the hourly limit on interstitials, the feature offers on back press, the rate
 * and VIP prompts, and the return to the splash. splashDone and pressAskedForAd are static so
 * PremiumTest can reuse them. started() reads the application's queue of started activities and
 * then empties it, so each check sees only starts made since the last one. Tests call started()
 * right after setup to drop whatever the screen launched while opening.
 */
package com.melnovio.cleaners.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.RateDialog;
import com.melnovio.cleaners.activity.AboutActivity;
import com.melnovio.cleaners.activity.AppControllActivity;
import com.melnovio.cleaners.activity.ReviewActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader;
import com.melnovio.cleaners.activity.clean.CleanerActivityStep1Permission;
import com.melnovio.cleaners.activity.cpu.CpuActivity1Permission;
import com.melnovio.cleaners.activity.lock.LockerPermissionActivity;
import com.melnovio.cleaners.activity.premium.PremiumActivity;
import com.melnovio.cleaners.activity.security.SecurityActivityStep1Loader;
import com.melnovio.cleaners.activity.settings.SettingsBaseActivity;
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission;
import com.melnovio.cleaners.activity.toolkit.NotificationKillerPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import app.ads.max.BannerAds;
import app.ads.max.InterstitialAds;
import app.cleaner.util.AppInitializer;
import app.cleaner.util.VipController;
import app.event.model.TrackedEvent;

/** Main screen: drawer, feature buttons, back-press dialogs and the return to the splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * The application whose shadow records every activity and service the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the splash leaves behind: init done, a fresh launch time, no banner or interstitial yet. */
    public static void splashDone() {
        // Static fields outlive a single test, so each one the main screen reads is set here
        // rather than left over from the last test. The launch time is stamped as now so the
        // screen does not treat the launch as expired (see
        // returnsToSplashWhenLaunchExpiredOrAnHourOld).
        SplashActivity.init = true;
        SplashActivity.utils = null;
        SplashActivity.getUtils(RuntimeEnvironment.getApplication()).saveLaunchTime(System.currentTimeMillis());
        // With no banner view and no interstitial listener or pending callback, the next main
        // screen starts its ads from nothing.
        BannerAds.bannerView = null;
        InterstitialAds.listenerAttached = false;
        InterstitialAds.pendingCallback = null;
        Host.device();
    }

    /** Opens the junk cleaner once and tells whether an interstitial was asked for (none fills). */
    public static boolean pressAskedForAd(MainActivity main) {
        // Clearing the log first means only a line written by this press can match below.
        ShadowLog.clear();
        main.findViewById(R.id.button_clean).performClick();
        // Gives the click's delayed work time to run before the queued starts are counted.
        Host.waitFor(300, () -> false);
        int opened = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) opened++;
        assertEquals(1, opened);
        // A request that finds no fill logs this under the AppMetrica tag, so a match means the
        // press asked for an interstitial.
        return ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(log -> log.msg.startsWith("ERROR_LOADING_ALL_INTERSTITIAL"));
    }

    @Before
    public void setUp() {
        splashDone();
        // Lets main-looper work queued by splashDone run before any screen is built.
        Host.waitFor(0, () -> true);
    }

    private ActivityController<MainActivity> controller() {
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // views are laid out before the test clicks them.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    private String started() {
        // Waits out delayed starts first; a null return means nothing was started.
        Host.waitFor(300, () -> false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Clearing the remaining starts keeps an older one from being read as the next.
        shadowOf(app).clearNextStartedActivities();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void statsDrawerEntriesAndFeatureButtonsOpenTheirFirstScreens() {
        MainActivity main = controller().get();
        // Drops the starts made while the screen opened.
        started();
        assertEquals("3.00 GB / 8.00 GB", ((TextView) main.findViewById(R.id.ramText)).getText().toString());
        assertEquals("16.00 GB / 64.00 GB", ((TextView) main.findViewById(R.id.hddText)).getText().toString());
        // no native ad fills: the pager stays on the stats page and its dots hide
        assertEquals(View.INVISIBLE, main.findViewById(R.id.dots_indicator).getVisibility());
        assertFalse(((ViewPager2) main.findViewById(R.id.view_pager2)).isUserInputEnabled());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each drawer item id is paired with the screen it must start; performIdentifierAction
        // goes through the menu's selection callback, as a tap would.
        Object[][] entries = {
                {R.id.menu_about, AboutActivity.class}, {R.id.menu_all_apps, AppControllActivity.class},
                {R.id.menu_review, ReviewActivity.class}, {R.id.menu_vip, PremiumActivity.class},
                {R.id.menu_setting, SettingsBaseActivity.class}, {R.id.menu_locker, LockerPermissionActivity.class},
                {R.id.menu_notification, NotificationKillerPermissionActivity.class}};
        for (Object[] entry : entries) {
            nav.getMenu().performIdentifierAction((Integer) entry[0], 0);
            assertEquals(((Class<?>) entry[1]).getName(), started());
        }
        // Each feature button, the first screen it must open, and the event it must record in the
        // current session.
        Object[][] buttons = {
                {R.id.button_clean, CleanerActivityStep1Permission.class, TrackedEvent.CLICK_CLEAN},
                {R.id.button_speedup, SpeedUpActivityStep1Permission.class, TrackedEvent.CLICK_SPEED},
                {R.id.button_cpu, CpuActivity1Permission.class, TrackedEvent.CLICK_CPU},
                {R.id.button_battery, BatteryActivityStep1Loader.class, TrackedEvent.CLICK_BATTERY},
                {R.id.button_security, SecurityActivityStep1Loader.class, TrackedEvent.CLICK_SECURITY}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), started());
            assertTrue(MyApplication.getInstance().getCurrentSession().isRecorded((TrackedEvent) button[2]));
        }
    }

    @Test
    public void buttonsAskForAnInterstitialAtMostOncePerHour() {
        MainActivity main = controller().get();
        started();
        // The last interstitial time is kept under "ad" in the "ad_timer" preferences; rewriting
        // it moves the last ad into the past.
        SharedPreferences timer = app.getSharedPreferences("ad_timer", 0);
        // The first press asks for an ad; a second press within the hour does not.
        assertTrue(pressAskedForAd(main));
        assertFalse(pressAskedForAd(main));
        // 59 minutes ago is still inside the hour, so no request follows; 61 minutes ago is past
        // it, so the next press asks again.
        timer.edit().putLong("ad", System.currentTimeMillis() - 59 * 60 * 1000).commit();
        assertFalse(pressAskedForAd(main));
        timer.edit().putLong("ad", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        assertTrue(pressAskedForAd(main));
    }

    @Test
    public void backPressOffersSpeedThenCpuThenSecurity() {
        // A screen left before any feature is used: back offers speed up (the Boost button), and
        // closing that dialog finishes the screen without opening anything.
        MainActivity first = controller().get();
        first.onBackPressed();
        Dialog speed = ShadowDialog.getLatestDialog();
        assertEquals("Boost", ((Button) speed.findViewById(R.id.btn_feature_action)).getText().toString());
        speed.findViewById(R.id.close_ibtn).performClick();
        Host.waitFor(500, first::isFinishing);
        assertTrue(first.isFinishing());

        // A new screen starts the offers again at speed up. Each back press shows the next offer,
        // and its action opens that feature while the screen stays open.
        MainActivity main = controller().get();
        started();
        Class<?>[] order = {SpeedUpActivityStep1Permission.class, CpuActivity1Permission.class,
                SecurityActivityStep1Loader.class};
        for (Class<?> feature : order) {
            main.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_feature_action).performClick();
            assertEquals(feature.getName(), started());
            assertFalse(main.isFinishing());
        }
        // After all three offers, back shows no further dialog (the count of shown dialogs is
        // unchanged) and the screen finishes.
        int shown = ShadowDialog.getShownDialogs().size();
        main.onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the dialog still showing that has the upgrade button, or null if none does.
     * Dismissed dialogs stay in the shown list, hence the isShowing check.
     */
    private static Dialog vipDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_vip_upgrade) != null) return dialog;
        }
        return null;
    }

    /** Counts further app starts, as MyApplication does, and opens the main screen. */
    private MainActivity openAfter(int starts) {
        // Each pass records one open and reruns AppInitializer, as a new app start would, so the
        // counts add up across calls within one test.
        for (int i = 0; i < starts; i++) {
            VipController.recordOpen(app);
            AppInitializer.init(app);
        }
        MainActivity main = controller().get();
        started();
        return main;
    }

    @Test
    public void ratePromptAfterFiveOpensAndVipPromptAfterSeven() {
        // After three recorded opens neither prompt shows. One more brings the rate dialog alone,
        // and two after that bring the VIP dialog with no rate dialog.
        MainActivity main = openAfter(3);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RateDialog"));
        assertNull(vipDialog());

        main = openAfter(1);
        RateDialog rate = (RateDialog) main.getSupportFragmentManager().findFragmentByTag("RateDialog");
        assertNull(vipDialog());
        ((RatingBar) rate.getView().findViewById(R.id.rating_bar)).setRating(3);
        rate.getView().findViewById(R.id.rate_button).performClick();
        assertEquals(ReviewActivity.class.getName(), started());

        main = openAfter(2);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RateDialog"));
        vipDialog().findViewById(R.id.btn_vip_upgrade).performClick();
        assertEquals(PremiumActivity.class.getName(), started());

        // Shown again under its own tag to reach the other branch: four stars opens this package's
        // store listing instead.
        RateDialog.newInstance().show(main.getSupportFragmentManager(), "again");
        Host.waitFor(0, () -> true);
        rate = (RateDialog) main.getSupportFragmentManager().findFragmentByTag("again");
        ((RatingBar) rate.getView().findViewById(R.id.rating_bar)).setRating(4);
        rate.getView().findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void returnsToSplashWhenLaunchExpiredOrAnHourOld() {
        // A launch stamped 31 minutes ago counts as expired, so the screen starts the splash and
        // finishes at once.
        SplashActivity.getUtils(app).saveLaunchTime(System.currentTimeMillis() - 31 * 60 * 1000);
        MainActivity expired = controller().get();
        assertEquals(SplashActivity.class.getName(), started());
        assertTrue(expired.isFinishing());

        SplashActivity.getUtils(app).saveLaunchTime(System.currentTimeMillis());
        ActivityController<MainActivity> controller = controller();
        started();
        // A pause and resume on a fresh launch starts nothing.
        controller.pause().resume();
        assertNull(started());
        // createTime is set 61 minutes back, so the next resume sends the user to the splash and
        // finishes the screen.
        controller.get().createTime = new Date(System.currentTimeMillis() - 61 * 60 * 1000);
        controller.pause().resume();
        assertEquals(SplashActivity.class.getName(), started());
        assertTrue(controller.get().isFinishing());
    }
}
