/*
 * Shows the screen that follows a clean. It picks a gradient and title from the CleanCategory
 * passed in the intent, sends every back action to the main activity, loads a native ad into
 * containerAd and lists the prompts in a RecyclerView. newIntent builds the intent that onCreate
 * reads, and onCreate needs the ARG_FROM extra: a missing extra makes the non-null cast throw. The
 * ad subscription is kept in adDisposable so onDestroy can release it before the activity goes
 * away.
 */
package com.melnovio.cleaners.activity.done

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.cleaner.util.CleanerUtils
import app.ads.AdmobNativeUtils
import app.ads.Disposable
import app.clean.category.CleanCategory
import app.prompt.PromptFactory
import app.prompt.PromptType
import com.melnovio.cleaners.BaseStatusBar
import com.melnovio.cleaners.R
import com.melnovio.cleaners.SpeedAbstractActivity

class GlobalActivityDoneNew : SpeedAbstractActivity() {

    private var adDisposable: Disposable? = null

    /**
     * Back opens the main activity instead of finishing this one; the toolbar navigation and the
     * done button both call this too.
     */
    override fun onBackPressed() {
        CleanerUtils.startMainActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_done_new)
        val from = intent.getSerializableExtra(ARG_FROM) as CleanCategory
        setUpUi(from)
        setUpPrompts()
    }

    override fun onDestroy() {
        adDisposable?.dispose()
        super.onDestroy()
    }

    private fun setUpUi(from: CleanCategory) {
        // Any category other than these four yields null for both, so the layout keeps its own
        // background and title.
        val (iconRes, titleRes) = when (from) {
            CleanCategory.CPU_APP -> R.drawable.gradient_cpu_cooler to R.string.cpu_cooler_donetext
            CleanCategory.CACHE -> R.drawable.gradient_junk_cleaner to R.string.junk_cleaner_donetext
            CleanCategory.MEMORY_APP -> R.drawable.gradient_ram_boost to R.string.ram_boost_donetext
            CleanCategory.BATTERY_APP -> R.drawable.gradient_battery_saver to R.string.battery_saver_donetext
            else -> null to null
        }

        // run only uses lifecycleScope as a receiver; no coroutine is launched, so the views
        // change right away.
        lifecycleScope.run {
            iconRes?.also {
                val drawable = ContextCompat.getDrawable(this@GlobalActivityDoneNew, it)
                findViewById<BaseStatusBar>(R.id.root_layout).background = drawable
                findViewById<Toolbar>(R.id.toolbar).background = drawable
                findViewById<LinearLayout>(R.id.wrapper_button_new).background = drawable
            }
            titleRes?.also {
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                toolbar.setTitle(it)
                toolbar.setNavigationOnClickListener {
                    onBackPressed()
                }
            }
        }

        findViewById<Button>(R.id.btn_done).setOnClickListener {
            onBackPressed()
        }

        // The returned Disposable must be stored so that onDestroy can dispose it. A null ad
        // handed to the receiver is ignored.
        AdmobNativeUtils.loadAd(true)
        adDisposable = AdmobNativeUtils.registerReceiver("DONE") {
            val ad = it ?: return@registerReceiver
            AdmobNativeUtils.bindAndShow(ad, findViewById<ViewGroup>(R.id.containerAd), shouldHideViewWhenFailed = false)
        }
    }

    private fun setUpPrompts() {
        val rv = findViewById<RecyclerView>(R.id.rv)
        val adapter = PromptAdapter()
        adapter.addClickListener { it.launch() }
        // One item is built for each PromptType value, in the order allValues returns them, and a
        // row click calls launch on that item.
        adapter.submitList(PromptType.allValues().map {
            PromptFactory.create(this, it)
        })
        rv.adapter = adapter
    }

    companion object {
        const val ARG_FROM = "FROM"

        @JvmStatic
        fun newIntent(context: Context, from: CleanCategory): Intent {
            val intent = Intent(context, GlobalActivityDoneNew::class.java)
            // The category travels as a Serializable extra under ARG_FROM, which onCreate reads
            // back with a cast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra(ARG_FROM, from)
            return intent
        }
    }

}
