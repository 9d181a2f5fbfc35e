/*
 * Shows a native ad in the fragment's containerAd. Each non-null ad sent to the "MainNative"
 * receiver is bound there with shouldHideViewWhenFailed set. Refreshing is tied to the fragment's
 * lifecycleScope. containerAd is a lateinit, so onViewCreated must assign it before setUpNative
 * registers the receiver that uses it.
 */
package com.melnovio.cleaners.activity.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ads.AdmobNativeUtils
import com.melnovio.cleaners.R

class FragmentNative: Fragment(R.layout.fragment_native_ad) {

    private lateinit var containerAd: ViewGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerAd = view.findViewById(R.id.containerAd)
        setUpNative()
    }

    private fun setUpNative() {
        AdmobNativeUtils.registerReceiver("MainNative") {
            val ad = it ?: return@registerReceiver
            AdmobNativeUtils.bindAndShow(ad, containerAd, shouldHideViewWhenFailed = true)
        }
        // Passing lifecycleScope ties the refreshing to this fragment's lifecycle rather than to
        // the process.
        AdmobNativeUtils.startRefreshing(lifecycleScope)
    }

    companion object {
        @JvmStatic
        fun create(): FragmentNative {
            return FragmentNative()
        }
    }
}
