/*
 * Shows a loading screen while a background task scans battery-related apps, streaming each
 * scanned package name to the screen through LiveData. The task's result picks the next screen. An
 * empty list goes straight to the done screen. Otherwise the groups travel as a serializable extra
 * to the processing step. The activity finishes itself either way.
 */
package com.melnovio.cleaners.activity.battery

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.clean.category.CleanCategory
import app.cleaner.util.Analytics
import app.cleaner.util.CleanerUtils
import com.melnovio.cleaners.R
import com.melnovio.cleaners.SpeedAbstractActivity
import com.melnovio.cleaners.activity.SplashActivity
import com.melnovio.cleaners.activity.done.GlobalActivityDoneNew
import com.melnovio.cleaners.adapter.clean.JunkGroup
import java.io.Serializable

class BatteryActivityStep1Loader : SpeedAbstractActivity() {

    private var txtPkg: TextView? = null
    /**
     * Handed to the scan in LoadJunkTask. Its observer copies each non-null value into txtPkg on
     * the main thread.
     */
    private val liveDataPkg = MutableLiveData<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the app is not initialised, no layout, observer or task is set up.
        if (!SplashActivity.isInit(this)) {
            return
        }

        setContentView(R.layout.layout_loading_battery)
        txtPkg = findViewById<TextView>(R.id.txtPkg)

        CleanerUtils.setupTransparentStatusBar(window)
        Analytics.logEvent("SHOW_BATTERY_1_ACTIVITY")

        // Bound to this activity's lifecycle, so updates stop once it is destroyed.
        liveDataPkg.observe(this, Observer { pkg: String? ->
            if (pkg != null) {
                txtPkg?.text = pkg
            }
        })

        LoadJunkTask().execute()
    }

    inner class LoadJunkTask : AsyncTask<Void?, Void?, List<JunkGroup>>() {

        override fun doInBackground(vararg params: Void?): List<JunkGroup> {
            val group = arrayListOf<JunkGroup>()
            // A still-valid cache skips the scan. The empty list then sends start() to the done
            // screen.
            if (CleanerUtils.isCacheValid(CleanCategory.BATTERY_APP)) {
                return group
            }
            val junkInfos = CleanerUtils.scanRandomJunkCached(CleanCategory.BATTERY_APP, packageManager, liveDataPkg)
            // An empty scan also yields an empty list, so at most one group is returned.
            if (junkInfos.isNotEmpty()) {
                group.add(
                    JunkGroup(
                        resources.getString(R.string.battery_apps),
                        CleanCategory.BATTERY_APP, junkInfos
                    )
                )
            }
            return group
        }

        /**
         * Runs on the main thread, so start() may launch activities directly.
         */
        override fun onPostExecute(result: List<JunkGroup>) {
            super.onPostExecute(result)
            start(result)
        }
    }

    fun start(junkGroups: List<JunkGroup>) {
        if (junkGroups.isEmpty()) {
            val intent =
                GlobalActivityDoneNew.newIntent(this, CleanCategory.BATTERY_APP)
            startActivity(intent)
        } else {
            val intent =
                Intent(
                    this,
                    BatteryActivityStep2Done::class.java
                )
            // The key "JUNK_GROUPS" matches BatteryActivityStep2Done.ARG_JUNK_GROUPS, which that
            // screen reads.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

            val bundle = Bundle()
            // The cast holds because doInBackground always returns an ArrayList.
            bundle.putSerializable("JUNK_GROUPS", junkGroups as Serializable?)
            intent.putExtras(bundle)

            startActivity(intent)
        }
        // Finishing removes the loader, so Back does not return to it.
        finish()
    }
}
