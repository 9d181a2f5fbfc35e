/*
 * Drives the static BannerAds state directly, so each test resets the fields it depends on before
 * loading a banner into a Robolectric activity.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The shared banner stays hidden while any retain is not yet released, and holds no screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    @Test
    public void retainsAreCountedUntilEachIsReleased() {
        BannerAds.bannerView = null;
        BannerAds.requestCount.set(0);
        BannerAds.hidden = false;
        BannerAds.loadBanner(Robolectric.buildActivity(Activity.class).setup().get());
        BannerAds.show();
        assertEquals(View.VISIBLE, BannerAds.bannerView.getVisibility());

        // Two retains and one release leave one retain open, so even an explicit show keeps the
        // banner GONE; the second release alone makes it VISIBLE again without another show.
        BannerAds.retain();
        BannerAds.retain();
        BannerAds.release();
        BannerAds.show();
        assertEquals(View.GONE, BannerAds.bannerView.getVisibility());
        BannerAds.release();
        assertEquals(View.VISIBLE, BannerAds.bannerView.getVisibility());
    }

    @Test
    public void theSharedBannerDoesNotHoldItsFirstScreen() {
        BannerAds.bannerView = null;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        BannerAds.loadBanner(first.get());
        // The banner's context is compared only after the activity that loaded it has been
        // destroyed.
        first.destroy();
        assertNotSame(first.get(), BannerAds.bannerView.getContext());
    }
}
