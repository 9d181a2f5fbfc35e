/*
 * Feeds the main ViewPager2 a stats page at position 0 and, when the density check passes, a
 * native ad page at position 1.
 */
package com.melnovio.cleaners.activity.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainViewPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    // The native ad page is only offered on screens with a density of at least 2.
    private fun isCanShowNative(): Boolean {
        return context.resources.displayMetrics.density >= 2
    }

    override fun getItemCount(): Int {
        // The density check runs on every call, so the count follows the current display metrics.
        return if (isCanShowNative()) 2 else 1
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 gives the ad page, which the pager only asks for when the
        // count is 2.
        return if (position == 0) FragmentStats.create()
        else FragmentNative.create()
    }
}
