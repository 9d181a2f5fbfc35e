/*
 * Keeps one app-wide MAX banner view, loads ads into it, moves it into whichever layout is passed
 * and logs its events to analytics. loadBanner creates the view on its first call, and
 * attachToLayout creates it if needed and reparents it. show and hide toggle visibility and
 * auto-refresh. retain and release form a counter: each retain hides the banner, and only the
 * release that brings the count back to zero shows it again. For VIP users loadBanner requests no
 * ad and show does nothing.
 */
package app.ads.max;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.melnovio.cleaners.R;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerAds {

    /**
     * Shared by all callers and null until loadBanner runs, so show and hide do nothing before
     * then.
     */
    public static volatile MaxAdView bannerView;
    /**
     * Number of retain calls not yet matched by a release.
     */
    public static AtomicInteger requestCount = new AtomicInteger();
    /**
     * Set by the first retain and cleared by the release that brings the count to zero; while it
     * is set, show and hide do nothing.
     */
    public static boolean hidden = false;

    public static boolean isHidden() {
        return hidden;
    }

    public static MaxAdViewAdListener createListener() {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A load that arrives while the view is not visible or is retained stops
                // auto-refresh, so a banner that cannot be seen stops requesting ads; the
                // non-short-circuit | evaluates both operands.
                if (bannerView.getVisibility() != View.VISIBLE | BannerAds.isHidden()) {
                    bannerView.stopAutoRefresh();
                }
                Analytics.logEvent("SHOW_BANNER");
                // Reading the ad details may throw; such errors are reported rather than let out
                // of the callback.
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("NetworkName", ad.getNetworkName());
                    params.put("AdUnitId", ad.getAdUnitId());
                    params.put("Format", ad.getFormat().toString());
                    Analytics.logEvent("onAdLoaded", params);
                } catch (Exception e) {
                    YandexMetrica.reportUnhandledException(e);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnit, MaxError error) {
                Map<String, Object> params = new HashMap<>();
                params.put("errorCode", String.valueOf(error.getCode()));
                Analytics.logEvent("ERROR_LOAD_BANNER", params);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("NetworkName", ad.getNetworkName());
                    params.put("AdUnitId", ad.getAdUnitId());
                    params.put("Format", ad.getFormat().toString());
                    Analytics.logEvent("onAdDisplayed", params);
                } catch (Exception e) {
                    YandexMetrica.reportUnhandledException(e);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("NetworkName", ad.getNetworkName());
                    params.put("AdUnitId", ad.getAdUnitId());
                    params.put("Format", ad.getFormat().toString());
                    Analytics.logEvent("onAdHidden", params);
                } catch (Exception e) {
                    YandexMetrica.reportUnhandledException(e);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Analytics.logEvent("CLICK_BANNER");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError err) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("NetworkName", ad.getNetworkName());
                    params.put("AdUnitId", ad.getAdUnitId());
                    params.put("Format", ad.getFormat().toString());
                    // Here the raw error code is stored, where onAdLoadFailed stores it as a
                    // string.
                    params.put("errorCode", err.getCode());
                    Analytics.logEvent("onAdDisplayFailed", params);
                } catch (Exception e) {
                    YandexMetrica.reportUnhandledException(e);
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) { }
            @Override
            public void onAdCollapsed(MaxAd ad) { }
        };
    }

    public static void retain() {
        // Each retain counts, but only the first one while the banner is shown hides it.
        requestCount.incrementAndGet();
        if (!hidden) {
            // hide runs before the flag is set, because hide does nothing once hidden is true.
            hide();
            hidden = true;
        }
    }

    /**
     * show and hide act only after loadBanner has created the view and while no retain is
     * outstanding; show never shows it to a VIP user.
     */
    public static void show() {
        if (bannerView != null && !hidden && !AppPrefs.isVip()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startAutoRefresh();
        }
    }

    public static void hide() {
        if (bannerView != null && !hidden) {
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
        }
    }

    public static void release() {
        // Only the release that reaches exactly zero shows the banner; for example two retains
        // then one release leave the count at 1 and the banner hidden.
        if (requestCount.decrementAndGet() == 0) {
            hidden = false;
            show();
        }
    }

    public static void loadBanner(Activity activity) {
        // The view is created once, on the application context, since it outlives the first
        // activity passed in. Later calls only request a new ad.
        if (bannerView == null) {
            bannerView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", activity.getApplicationContext());
            bannerView.setListener(createListener());
            // banner height dimension resource of the app
            int height = (int) activity.getResources().getDimension(R.dimen.banner_height);
            bannerView.setLayoutParams(
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height
                )
            );
            bannerView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        // For a VIP user the view is still created, but no ad is requested.
        if (!AppPrefs.isVip()) {
            bannerView.loadAd();
        }
    }

    /**
     * Puts the shared banner into the given layout, moving it out of any previous parent; for VIP
     * users it is hidden and its refresh stopped instead.
     */
    public static void attachToLayout(Activity activity, LinearLayout layout) {
        if (bannerView == null) {
            loadBanner(activity);
        }

        if (AppPrefs.isVip()) {
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
        } else {
            if (bannerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                // Already in this layout, nothing changes; otherwise it is removed first because a
                // view can have only one parent, and with a null layout it ends up detached.
                if (layout != parent) {
                    parent.removeView(bannerView);
                    if (layout != null) {
                        layout.addView(bannerView);
                    }
                }
            } else {
                if (layout != null) {
                    layout.addView(bannerView);
                }
            }
        }
    }
}
