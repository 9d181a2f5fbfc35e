/*
 * Exercises the static InterstitialAds flow with the MaxInterstitialAd fill and display switches.
 * In every case tested, showAd runs the caller's flow exactly once: with no ad, for a VIP user,
 * when the ad shows, and when it fails to display. Idling the main looper lets posted load results
 * land, and only then does the init status move from NOT_INIT to ERROR.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ads.InitStatus;
import app.cleaner.util.AppPrefs;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.melnovio.cleaners.SpeedAbstractActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    /**
     * JUnit makes a fresh instance per test, so this counter starts at 0 in each; an array lets
     * the lambdas increment it.
     */
    private final int[] runs = {0};

    /**
     * The ad, listener flag, fail counter and pending callback are static, so each test must start
     * without an ad.
     */
    @Before
    public void noAdYet() {
        InterstitialAds.interstitialAd = null;
        InterstitialAds.listenerAttached = false;
        InterstitialAds.failCount.set(0);
        InterstitialAds.adLoaded = false;
        InterstitialAds.pendingCallback = null;
    }

    @After
    public void noFillAgain() {
        MaxInterstitialAd.testFill = false;
        MaxInterstitialAd.testDisplayFails = false;
        SpeedAbstractActivity.isActive = false;
    }

    @Test
    public void withNoFillTheFlowGoesOnAndTheStatusTurnsToError() {
        AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, false);
        // With nothing loaded the flow runs at once, no ad object is created, and the status is
        // still NOT_INIT.
        InterstitialAds.showAd(InterstitialAds.InterstitialType.GAME, () -> runs[0]++);
        assertEquals(1, runs[0]);
        assertNull(InterstitialAds.interstitialAd);
        assertEquals(InitStatus.NOT_INIT, InterstitialAds.getInitStatus());

        InterstitialAds.initAd(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitStatus.ERROR, InterstitialAds.getInitStatus());

        // A second show without an ad puts the status back to NOT_INIT and remembers the scene;
        // when that load fails after idling, the flow is not run a second time.
        InterstitialAds.showAd(InterstitialAds.InterstitialType.NOTIFICATION, () -> runs[0]++);
        assertEquals(2, runs[0]);
        assertEquals(InitStatus.NOT_INIT, InterstitialAds.getInitStatus());
        assertEquals(InterstitialAds.InterstitialType.NOTIFICATION, InterstitialAds.getCurrentScene());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitStatus.ERROR, InterstitialAds.getInitStatus());
        assertEquals(2, runs[0]);
    }

    @Test
    public void aVipUserIsReadyAtOnceAndNeverLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, true);
        // VIP reads as OK before any init, and the fail counter staying 0 shows no load was
        // attempted.
        assertEquals(InitStatus.OK, InterstitialAds.getInitStatus());

        InterstitialAds.initAd(activity);
        InterstitialAds.showAd(InterstitialAds.InterstitialType.GAME, () -> runs[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
        assertEquals(0, InterstitialAds.getFailCounter().get());
    }

    @Test
    public void aShownOrUnshowableAdRunsTheFlowOnceAndReloads() {
        AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, false);
        SpeedAbstractActivity.isActive = true;
        MaxInterstitialAd.testFill = true;
        InterstitialAds.initAd(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        MaxInterstitialAd.testFill = false;
        // Fill is off before showing, so the reload after the shown ad fails and leaves ERROR
        // while the flow still ran once.
        InterstitialAds.showAd(InterstitialAds.InterstitialType.GAME, () -> runs[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
        assertEquals(InitStatus.ERROR, InterstitialAds.getInitStatus());

        MaxInterstitialAd.testFill = true;
        MaxInterstitialAd.testDisplayFails = true;
        InterstitialAds.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        MaxInterstitialAd.testFill = false;
        // When display fails, the flow runs before the looper is idled, and idling afterwards does
        // not run it again.
        InterstitialAds.showAd(InterstitialAds.InterstitialType.GAME, () -> runs[0]++);
        assertEquals(2, runs[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
        assertEquals(InitStatus.ERROR, InterstitialAds.getInitStatus());
    }
}
