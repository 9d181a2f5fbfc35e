/*
 * Shows the subscription offer screen, fills in prices and starts purchases through checkout,
 * which is built from this activity and the application's billing object. onCreate reads where the
 * user came from out of the launching intent, registers PurchaseResultListener with checkout,
 * fills prices from SkuCache and wires the month and year tiles to buyMonthSub and buyYearSub.
 * When a purchase succeeds, the listener stores the product id in AppPrefs under TYPE_VIP, and
 * checkPurchases then restyles the matching tile as active. The source flags set in onCreate are
 * shared with the listener, which sends them to analytics and in the revenue payload.
 */
package com.melnovio.cleaners.activity.premium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.SplashActivity;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.SkuCache;
import app.cleaner.util.Analytics;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.HashMap;

import l.b.a.a.a;
import l.b.a.a.f0;
import l.b.a.a.h_2;
import l.b.a.a.m;
import l.b.a.a.r;
import l.b.a.a.v0;

import org.json.JSONObject;

public class PremiumActivity extends AppCompatActivity {
  public Disposable timer = Disposables.empty();
  /**
   * Created when the activity is constructed, so the application's billing object must exist
   * before this screen opens; onCreate, onActivityResult and onDestroy all call into it.
   */
  public final a checkout = m.a(this, MyApplication.getInstance().getBilling());
  public final SkuCache skuCache = MyApplication.getInstance().getSkuCache();

  public TextView oldPriceMonth;
  public TextView oldPriceYear;
  public Button bBuyMonthTrial;
  public Button bBuyMonth;
  public Button bBuyYear;

  public TextView txtHintMonthTrial;
  public TextView txtHitMonth;
  public TextView txtHitMonthTrial;

  public ViewGroup bBuyMonthLayout;
  public ViewGroup bBuyYearLayout;
  public ViewGroup bBuyMonthTrialLayout;

  /**
   * Source flags filled from the launching intent in onCreate and read again in
   * PurchaseResultListener, so a purchase is attributed to the entry point that opened this
   * screen.
   */
  public boolean fromAd = false;
  public String fromTypeAd = "";
  public boolean fromSettings = false;
  public boolean fromYaPush = false;

  /**
   * Gets the outcome of purchases started by the buy methods; it is registered with checkout at
   * the start of onCreate.
   */
  public class PurchaseResultListener extends r<f0> {

    public PurchaseResultListener() {
    }

    @Override
    public void a(int response, Exception e) {
    }

    @Override
    public void onSuccess(f0 purchase) {
      // Only a result equal to PURCHASED marks the user VIP; the same product id string is later
      // matched by checkPurchases and used for the SKU lookup and revenue report below.
      if (purchase.d == f0.a.PURCHASED) {
        AppPrefs.setBoolean(AppPrefs.Key.IS_VIP, true);
        AppPrefs.setString(AppPrefs.Key.TYPE_VIP, purchase.a_4);
      }
      // Runs for every success callback, so the tiles follow whatever TYPE_VIP now holds even when
      // the state check above did not match.
      checkPurchases();

      // Reporting is kept in one try block so that a missing cached SKU, an unknown currency code
      // or a JSON error is sent to YandexMetrica as an exception instead of escaping the success
      // callback.
      try {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FROM_BANNER_ADS", String.valueOf(fromAd));
        params.put("FROM_TYPE_AD", fromTypeAd);
        params.put("FROM_SETTINGS", String.valueOf(fromSettings));
        params.put("FROM_YAPUSH_ADS", String.valueOf(fromYaPush));
        Analytics.logEvent("BUY", params);

        SharedPreferences prefs = getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String clickId = prefs.getString("CLICK_ID", null);

        v0 skuDetails = skuCache.getSku(purchase.a_4);

        JSONObject jsonIAP = new JSONObject();
        jsonIAP.put("OrderID", purchase.b);
        jsonIAP.put("clickId", clickId);
        jsonIAP.put("fromTypeAd", fromTypeAd);
        jsonIAP.put("fromAd", fromAd);
        jsonIAP.put("fromSettings", fromSettings);
        jsonIAP.put("fromYaPush", fromYaPush);

        // Reports a quantity of one, with the cached SKU's amount given as micros and its currency
        // code; the payload JSON carries the order id, the stored CLICK_ID and the same source
        // flags as the BUY event.
        YandexMetrica.reportRevenue(Revenue.newBuilderWithMicros(skuDetails.c.a, Currency.getInstance(skuDetails.c.b))
            .withProductID(purchase.a_4)
            .withQuantity(1)
            .withPayload(jsonIAP.toString())
            .build());

      } catch (Exception e) {
        YandexMetrica.reportUnhandledException(e);
      }
    }
  }

  /**
   * Sets only fromSettings; the ad-related extras stay absent, so onCreate reads fromAd as false
   * and fromTypeAd as null.
   */
  public static Intent newIntentFromSettings(Context context) {
    Intent intent = new Intent(context, PremiumActivity.class);
    intent.putExtra("fromSettings", true);
    return intent;
  }

  public static Intent newIntent(Context context, boolean fromAd, String from) {
    Intent intent = new Intent(context, PremiumActivity.class);
    intent.putExtra("typeAd", from);
    intent.putExtra("fromAd", fromAd);
    return intent;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is passed on to checkout whatever its requestCode.
    checkout.a(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // When this screen is the only activity in its task, back starts SplashActivity in a cleared
    // task instead of leaving the user with no screen behind; otherwise the normal back behaviour
    // applies.
    if (isTaskRoot()) {
      Intent intent = new Intent(this, SplashActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    checkout.c();
    checkout.a(new PurchaseResultListener());
    setContentView(R.layout.activity_premium);

    if (getIntent() != null) {
      // getStringExtra returns null when "typeAd" is absent, so fromTypeAd then holds null, not
      // the empty default.
      fromTypeAd = getIntent().getStringExtra("typeAd");
      fromAd = getIntent().getBooleanExtra("fromAd", false);
      // Only the presence of the ".extra.payload" extra counts; its value is never read.
      if (getIntent().getStringExtra(".extra.payload") != null) {
        fromYaPush = true;
      }
      fromSettings = getIntent().getBooleanExtra("fromSettings", false);
    }

    HashMap<String, Object> params = new HashMap<>();
    params.put("FROM_BANNER_ADS", String.valueOf(fromAd));
    params.put("FROM_YAPUSH_ADS", String.valueOf(fromYaPush));
    Analytics.logEvent("SHOW_PREMIUM_ACTIVITY", params);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    TextView txtHint = findViewById(R.id.txt_hint);
    txtHintMonthTrial = findViewById(R.id.txt_hint_month_trial);
    txtHitMonth = findViewById(R.id.txt_hit_month);
    txtHitMonthTrial = findViewById(R.id.txt_hit_month_trial);

    oldPriceMonth = findViewById(R.id.oldPriceMonth);
    // ORing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags while striking through
    // the old price.
    oldPriceMonth.setPaintFlags(oldPriceMonth.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    oldPriceYear = findViewById(R.id.oldPriceYear);
    oldPriceYear.setPaintFlags(oldPriceYear.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    bBuyMonthLayout = findViewById(R.id.b_buy_month_layout);
    bBuyYearLayout = findViewById(R.id.b_buy_year_layout);


    bBuyMonthTrialLayout = findViewById(R.id.b_buy_month_trial_layout);
    bBuyMonthTrial = findViewById(R.id.bBuyMonthTrial);

    bBuyMonth = findViewById(R.id.bBuyMonth);
    bBuyYear = findViewById(R.id.bBuyYear);

    bBuyYearLayout.setOnClickListener(v -> buyYearSub());
    bBuyYear.setOnClickListener(v -> buyYearSub());

    txtHint.setMovementMethod(new ScrollingMovementMethod());
    // Prices are filled before the tiles' visibility is set, and checkPurchases runs last so its
    // active-state changes are not overwritten by the VISIBLE call below.
    initPrices();

    bBuyMonthTrialLayout.setVisibility(View.GONE);
    txtHitMonthTrial.setVisibility(View.GONE);

    bBuyMonthLayout.setVisibility(View.VISIBLE);
    bBuyMonthLayout.setOnClickListener(v -> buyMonthSub());
    bBuyMonth.setOnClickListener(v -> buyMonthSub());

    checkPurchases();
  }

  /**
   * Fills each tile only when SkuCache has an entry for it; a missing entry leaves that tile's
   * layout text as it is.
   */
  private void initPrices() {
    v0 monthSubDetails = skuCache.getSku("month_sub");
    if (monthSubDetails != null) {
      String price = monthSubDetails.b_3;
      oldPriceMonth.setText(getSalePrice(monthSubDetails.c.a, monthSubDetails.c.b));
      bBuyMonth.setText(price);
    }
    v0 yearlySubDetails = skuCache.getSku("yearly_sub");
    if (yearlySubDetails != null) {
      String price = yearlySubDetails.b_3;
      oldPriceYear.setText(getSalePrice(yearlySubDetails.c.a, yearlySubDetails.c.b));
      bBuyYear.setText(price);
    }
  }

  /**
   * Shows a struck-out price twice the real one: the long is divided by 1,000,000 to 8 decimals,
   * multiplied by 100, divided by 50 and rounded to 2 places. For example, 4990000 with "USD"
   * gives 4.99, then 9.98, and returns "USD 9.98".
   */
  private String getSalePrice(long priceMicro, String cur) {
    BigDecimal bigPrice = new BigDecimal(priceMicro);
    bigPrice = bigPrice.divide(new BigDecimal("1000000"), 8, RoundingMode.HALF_UP);
    bigPrice = bigPrice.multiply(new BigDecimal("100"), MathContext.DECIMAL128);
    bigPrice = bigPrice.divide(new BigDecimal("50"), MathContext.DECIMAL128);

    bigPrice = bigPrice.setScale(2, RoundingMode.HALF_UP);
    return cur + " " + bigPrice.toPlainString();
  }

  private void hideHits() {
    txtHitMonth.setVisibility(View.GONE);
  }

  private void buyMonthTrialSub() {
    Analytics.logEvent("click_buyMonthTrial");
    checkout.b(new m.c_2() {
      @Override
      public void a(h_2 viaRequest) {
        viaRequest.a("subs", "month_trial", null, checkout.e());
      }
    });
  }

  /**
   * The product id strings in the buy methods are the same ones initPrices looks up and
   * checkPurchases matches, so renaming one means renaming all three places.
   */
  private void buyMonthSub() {
    Analytics.logEvent("click_buyMonthSub");
    checkout.b(new m.c_2() {
      @Override
      public void a(h_2 viaRequest) {
        viaRequest.a("subs", "month_sub", null, checkout.e());
      }
    });
  }

  private void buyYearSub() {
    Analytics.logEvent("click_buyYearSub");
    checkout.b(new m.c_2() {
      @Override
      public void a(h_2 viaRequest) {
        viaRequest.a("subs", "yearly_sub", null, checkout.e());
      }
    });
  }

  /**
   * Nothing changes when TYPE_VIP is null or holds an id not listed here; trial and plain monthly
   * both mark the monthly tile.
   */
  private void checkPurchases() {
    final String type = AppPrefs.getString(AppPrefs.Key.TYPE_VIP);
    if (type != null) {
      switch (type) {
        case "month_trial":
        case "month_sub":
          hideHits();
          txtHitMonth.setVisibility(View.GONE);
          bBuyMonthLayout.setBackground(getResources().getDrawable(R.drawable.bg_premium_item_active));
          // Removing the layout's click listener stops a second purchase from the tile itself,
          // while its price button is hidden below.
          bBuyMonthLayout.setOnClickListener(null);
          bBuyMonthLayout.findViewById(R.id.bBuyMonth).setVisibility(View.INVISIBLE);
          oldPriceMonth.setVisibility(View.INVISIBLE);
          ((TextView) bBuyMonthLayout.findViewById(R.id.txtActiveMonth)).setVisibility(View.VISIBLE);
          ((TextView) bBuyMonthLayout.findViewById(R.id.txtMonthPriceMonth)).setTextColor(getResources().getColor(R.color.colorRedOrange));
          break;
        case "yearly_sub":
          bBuyYearLayout.setBackground(getResources().getDrawable(R.drawable.bg_premium_item_active));
          bBuyYearLayout.setOnClickListener(null);
          bBuyYearLayout.findViewById(R.id.bBuyYear).setVisibility(View.INVISIBLE);
          oldPriceYear.setVisibility(View.INVISIBLE);
          ((TextView) bBuyYearLayout.findViewById(R.id.txtActiveYear)).setVisibility(View.VISIBLE);
          ((TextView) bBuyYearLayout.findViewById(R.id.txtYearPriceYear)).setTextColor(getResources().getColor(R.color.colorRedOrange));
          break;
      }
    }
  }

  @Override
  public void onDestroy() {
    // The timer and checkout are released before super.onDestroy().
    timer.dispose();
    checkout.d();
    super.onDestroy();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Sends the toolbar up arrow through the same task-root check as the back key.
    onBackPressed();
    return true;
  }
}
