/*
 * Keeps the latest AdMob native ad and hands it to registered screens. initLoader builds the
 * loader, and its callback stores each loaded ad and then passes it to every receiver. loadAd asks
 * that loader for a new ad, and startRefreshing repeats the request every minute. initLoader has
 * to run first, because loadAd does nothing while no loader exists. registerReceiver keys
 * receivers by tag and returns a Disposable that removes only the receiver it registered, and
 * bindAndShow puts an ad into a container view.
 */
package app.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cleaner.util.AppPrefs
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the latest AdMob native ad and hands it to the screens that registered for it. All calls
 * and deliveries are on the main thread.
 */
object AdmobNativeUtils {

    /**
     * Gets the current ad, or null while there is none.
     */
    fun interface Receiver {
        fun onAd(ad: NativeAd?)
    }

    private const val REFRESH_INTERVAL_MS = 60_000L

    private var adLoader: AdLoader? = null
    private var currentAd: NativeAd? = null
    /**
     * LinkedHashMap keeps first-registration order: registering a tag again replaces its receiver
     * but keeps its place, so delivery order stays stable.
     */
    private val receivers = LinkedHashMap<String, Receiver>()

    fun initLoader(context: Context) {
        adLoader = AdLoader.Builder(context.applicationContext, "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd { ad ->
                currentAd = ad
                // A receiver may dispose itself while it is called, so a copy is walked.
                receivers.values.toList().forEach { it.onAd(ad) }
            }
            .build()
    }

    /**
     * Requests a new ad; without force only when none is held. VIP users get no ads.
     */
    fun loadAd(force: Boolean) {
        // The VIP check comes first, so a VIP user gets no request even with force set.
        if (AppPrefs.isVip() || (!force && currentAd != null)) {
            return
        }
        adLoader?.loadAd(AdRequest.Builder().build())
    }

    /**
     * One receiver per tag: registering a tag again replaces its receiver. The current ad (or
     * null) is delivered at once.
     */
    fun registerReceiver(tag: String, receiver: Receiver): Disposable {
        receivers[tag] = receiver
        receiver.onAd(currentAd)
        return Disposable {
            // Identity check: after a tag has been registered again, disposing the older handle
            // leaves the newer receiver in place.
            if (receivers[tag] === receiver) {
                receivers.remove(tag)
            }
        }
    }

    /**
     * Loads a new ad now and then every minute until the scope is cancelled.
     */
    fun startRefreshing(scope: CoroutineScope) {
        scope.launch {
            while (true) {
                // force is true, so each tick requests a fresh ad even while one is held.
                loadAd(true)
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    /**
     * Shows the ad in the container, replacing what it held. If binding fails the container is
     * hidden when shouldHideViewWhenFailed is set, and otherwise left as it is.
     */
    fun bindAndShow(ad: NativeAd, container: ViewGroup, shouldHideViewWhenFailed: Boolean) {
        try {
            val adView = NativeAdView(container.context)
            val headline = TextView(container.context)
            headline.text = ad.headline
            adView.addView(headline)
            adView.setHeadlineView(headline)
            adView.setNativeAd(ad)
            // The old views are removed only after the ad view is fully built, so a failure before
            // this point keeps the container's previous content.
            container.removeAllViews()
            container.addView(adView)
            container.visibility = View.VISIBLE
        } catch (e: Exception) {
            if (shouldHideViewWhenFailed) {
                container.visibility = View.GONE
            }
        }
    }
}
