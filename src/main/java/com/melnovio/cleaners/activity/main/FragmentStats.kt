/*
 * Shows RAM and storage figures as text and as percent arcs, using the pairs that CleanerUtils
 * returns. The views are looked up once in onViewCreated. The figures are worked out again on
 * every onResume, so they are fresh each time the page comes back.
 */
package com.melnovio.cleaners.activity.main

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cleaner.util.CleanerUtils
import app.clean.category.CleanCategory
import com.github.lzyzsd.circleprogress.ArcProgress
import com.melnovio.cleaners.R

class FragmentStats: Fragment(R.layout.fragment_main_stats) {

    private lateinit var ramProgress: ArcProgress
    private lateinit var ramText: TextView
    private lateinit var hddProgress: ArcProgress
    private lateinit var hddText: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ramProgress = view.findViewById(R.id.ramProgress)
        ramText = view.findViewById(R.id.ramText)
        hddProgress = view.findViewById(R.id.hddProgress)
        hddText = view.findViewById(R.id.hddText)
    }

    override fun onResume() {
        setUpStats()
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    private fun setUpStats() {
        val am: ActivityManager =
            requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val ram = CleanerUtils.getMemoryUsage(am)
        val storage = CleanerUtils.getStorageSizes()

        // Each pair is shown as second / first, the same ratio that the arcs below draw as a
        // percent.
        ramText.text =
            CleanerUtils.formatSize(ram.second) + " / " + CleanerUtils.formatSize(ram.first)
        hddText.text = "${CleanerUtils.formatSize(storage.second)} / ${CleanerUtils.formatSize(storage.first)}"

        ramProgress.max = 100
        // The value is a percent of second over first, e.g. second 3 and first 4 give 75.
        var ramPercent = (ram.second * 100 / ram.first).toInt()
        // If CleanCategory.CACHE is whitelisted, a nonzero RAM percent is halved with integer
        // division, so 75 becomes 37. Zero stays zero.
        if (ramPercent != 0 && CleanerUtils.isWhitelisted(CleanCategory.CACHE)) {
            ramPercent /= 2
        }
        ramProgress.progress = ramPercent
        hddProgress.max = 100
        // Storage uses the same percent formula with no halving step.
        hddProgress.progress = (storage.second * 100 / storage.first).toInt()
    }

    companion object {
        @JvmStatic
        fun create(): FragmentStats {
            return FragmentStats()
        }
    }
}
