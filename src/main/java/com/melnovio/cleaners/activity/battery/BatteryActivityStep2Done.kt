/*
 * Plays the battery cleanup. It walks the junk groups passed in by the loader, kills each listed
 * package's background process at a 250 ms pace and shows that package's name. It then shows an
 * interstitial ad and opens the done screen. The work runs as a flow on the IO dispatcher and is
 * collected on the main thread, inside a scope that onDestroy cancels.
 */
package com.melnovio.cleaners.activity.battery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import app.ads.max.InterstitialAds
import app.clean.category.CleanCategory
import app.cleaner.util.CleanerUtils
import com.melnovio.cleaners.R
import com.melnovio.cleaners.SpeedAbstractActivity
import com.melnovio.cleaners.activity.SplashActivity
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew
import com.melnovio.cleaners.adapter.clean.JunkGroup
import com.melnovio.cleaners.adapter.clean.JunkInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BatteryActivityStep2Done : SpeedAbstractActivity() {
    companion object {
        const val ARG_JUNK_GROUPS = "JUNK_GROUPS"

        @JvmStatic
        fun newIntent(context: Context, junkGroup: List<JunkGroup>) =
            Intent(context, BatteryActivityStep2Done::class.java).apply {
                putExtras(bundleOf(ARG_JUNK_GROUPS to junkGroup))
            }
    }

    private lateinit var tvPackage: TextView

    /**
     * First read inside buildProcessFlow, on the IO dispatcher. If the extra is missing, the cast
     * throws inside the flow, where catch ends it quietly.
     */
    private val junkGroups by lazy { intent.extras?.getSerializable(ARG_JUNK_GROUPS) as List<JunkGroup> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!SplashActivity.isInit(this)) {
            return
        }

        setContentView(R.layout.layout_junk_processing)
        CleanerUtils.setupTransparentStatusBar(window)

        tvPackage = findViewById(R.id.tvTitleApplication)

        // coroutineScope is created at construction despite being declared below, so it exists
        // here. The ad step runs only after collect returns.
        coroutineScope.launch {
            buildProcessFlow()
                .catch {}
                .flowOn(Dispatchers.IO)
                .collect(object : FlowCollector<JunkInfo> {
                    override suspend fun emit(value: JunkInfo) {
                        // flowOn moves only the upstream to IO, so this emit runs on Main and may
                        // touch the view.
                        tvPackage.text = value.packageName
                    }
                })
            // Done or failed, the interstitial and then the done screen follow.
            InterstitialAds.showAd(InterstitialAds.InterstitialType.ADDITIONAL) {
                val intent = GlobalActivityDoneNew.newIntent(
                    this@BatteryActivityStep2Done,
                    CleanCategory.BATTERY_APP
                )
                this@BatteryActivityStep2Done.startActivity(intent)
            }
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling other launches in this scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private fun buildProcessFlow(): Flow<JunkInfo> = flow<JunkInfo> {
        // Starts loading the ad before the loop, so it can load while processes are killed.
        InterstitialAds.loadAd()
        for (junkGroup: JunkGroup in junkGroups) {
            // Runs once per group, before that group's items.
            CleanerUtils.markCached(CleanCategory.BATTERY_APP)
            for (item: JunkInfo in junkGroup.items) {
                // Sets the pace: eight items take at least two seconds.
                delay(250)
                CleanerUtils.killBackgroundProcess(this@BatteryActivityStep2Done, item.packageName)
                emit(item)
            }
        }
        // Makes the flow, and so the ad step, wait for ad initialisation.
        InterstitialAds.waitForInit()
    }

    override fun onDestroy() {
        // Cancels the loop and its collection. If that happens mid-run, the ad and done screen
        // never follow.
        coroutineScope.cancel()
        super.onDestroy()
    }
}
