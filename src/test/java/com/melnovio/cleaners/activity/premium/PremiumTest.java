/*
 * Checks the premium screen's offers and its purchase flow. It also checks that VIP status removes
 * the banner and the interstitial requests on the main screen. A purchase is seen only after a
 * test queues one through f_2.addTestPurchase, and tearDown clears the queue so the next test
 * starts unpaid. splashDone first resets the static splash and ad state.
 */
package com.melnovio.cleaners.activity.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;
import com.melnovio.cleaners.activity.main.MainScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.ads.max.BannerAds;
import app.cleaner.util.AppPrefs;
import l.b.a.a.f_2;
import l.b.a.a.v0;

/** Premium: the offers, buying through the billing stand-in, and what VIP turns off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MainScreenTest.splashDone();
    }

    @After
    public void tearDown() {
        f_2.clearTestPurchases();
    }

    /**
     * Fills a v0 with the id, price text and micros passed in, plus "USD". addSku then makes it
     * one of the offers PremiumActivity shows.
     */
    private static v0 sku(String id, String price, long micros) {
        v0 sku = new v0();
        sku.a = new v0.Id();
        sku.a.b = id;
        sku.b_3 = price;
        sku.c = new v0.Price();
        sku.c.a = micros;
        sku.c.b = "USD";
        return sku;
    }

    private ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    private PremiumActivity premium() {
        // Opens PremiumActivity through its own newIntent and brings it to resumed.
        return Robolectric.buildActivity(PremiumActivity.class, PremiumActivity.newIntent(app, false, "")).setup().get();
    }

    @Test
    public void buyingStaysUnpaidUntilTheStoreHasThePurchaseThenBannerGoesOff() {
        // Lets startup work on the main looper finish so the banner is in place before the check.
        Host.waitFor(0, () -> true);
        ActivityController<MainActivity> main = main();
        LinearLayout bannerContainer = main.get().findViewById(R.id.banner_container);
        // A non-VIP main screen holds the shared banner view as the first child of its container.
        assertEquals(BannerAds.bannerView, bannerContainer.getChildAt(0));
        MyApplication.getInstance().getSkuCache().addSku(sku("month_sub", "$4.99", 4_990_000L));
        MyApplication.getInstance().getSkuCache().addSku(sku("yearly_sub", "$29.99", 29_994_999L));
        // Main is paused, as it is under the premium screen, and resumed only after the purchase.
        main.pause();
        PremiumActivity premium = premium();
        assertEquals("$4.99", premium.bBuyMonth.getText().toString());
        // The old prices are twice the micros: 4,990,000 × 2 = 9,980,000, shown as USD 9.98, and
        // 29,994,999 × 2 = 59,989,998, rounded to USD 59.99. The year's micros differ from its
        // "$29.99" text, so the old price follows the micros.
        assertEquals("USD 9.98", premium.oldPriceMonth.getText().toString());
        assertEquals("$29.99", premium.bBuyYear.getText().toString());
        assertEquals("USD 59.99", premium.oldPriceYear.getText().toString());

        // Both buy controls are pressed with no purchase queued; the screen must stay unpaid, with
        // no VIP type saved.
        premium.bBuyMonth.performClick();
        premium.bBuyYearLayout.performClick();
        Host.waitFor(300, () -> false);
        assertFalse(AppPrefs.isVip());
        assertNull(AppPrefs.getString(AppPrefs.Key.TYPE_VIP));
        assertEquals(View.GONE, premium.findViewById(R.id.txtActiveYear).getVisibility());

        // With the purchase queued, the same button makes the user VIP with the yearly type, marks
        // the year offer active and hides its buy button.
        f_2.addTestPurchase("subs", "yearly_sub");
        premium.bBuyYear.performClick();
        Host.waitFor(300, () -> false);
        assertTrue(AppPrefs.isVip());
        assertEquals("yearly_sub", AppPrefs.getString(AppPrefs.Key.TYPE_VIP));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.txtActiveYear).getVisibility());
        assertEquals(View.INVISIBLE, premium.bBuyYear.getVisibility());

        main.resume();
        // Back on the main screen, the banner is no longer visible and a feature press asks for no
        // interstitial.
        assertNotEquals(View.VISIBLE, BannerAds.bannerView.getVisibility());
        assertFalse(MainScreenTest.pressAskedForAd(main.get()));
    }

    @Test
    public void aPurchaseFoundAtStartMakesTheUserVip() {
        // Queued before the looper runs, so the purchase check made at start finds it.
        f_2.addTestPurchase("subs", "month_sub");
        Host.waitFor(0, () -> true);
        assertTrue(AppPrefs.isVip());
        assertEquals("month_sub", AppPrefs.getString(AppPrefs.Key.TYPE_VIP));

        MainActivity main = main().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer's VIP row shows the VIP-version text in its action view.
        TextView vipRow = nav.getMenu().findItem(R.id.menu_vip).getActionView().findViewById(R.id.menu_txt);
        assertEquals(app.getString(R.string.vip_version), vipRow.getText().toString());
        // For a VIP user no banner is added at all.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.banner_container)).getChildCount());
        assertFalse(MainScreenTest.pressAskedForAd(main));

        PremiumActivity premium = premium();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.txtActiveMonth).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.txtActiveYear).getVisibility());
    }
}
