/*
 * Each instance launches at most one coroutine in the activity's lifecycleScope; it collects
 * timerDaemon's ticks and advances the pager on each one.
 */
package app.mainpager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.cleaner.util.timerDaemon
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Turns the main screen's pager by itself once there is a native ad page worth showing: every
 * five seconds while the activity is resumed it moves to the next page, wrapping to the first.
 */
class MainViewPagerRefresher(
    private val activity: AppCompatActivity,
    private val viewPager: ViewPager2,
) {

    private var job: Job? = null

    /**
     * Later calls (one per ad that arrives) leave the running turner as it is. It stops with the
     * activity.
     */
    fun enableAutoRefreshing() {
        // job is never reset, so once launched every later call returns here, even after the scope
        // has cancelled the job.
        if (job != null) {
            return
        }
        job = activity.lifecycleScope.launch {
            // repeatOnLifecycle cancels the block when the activity drops below RESUMED and reruns
            // it on the next resume, so the timer starts over each time.
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                timerDaemon(PAGE_INTERVAL_MS, PAGE_INTERVAL_MS).collect {
                    val count = viewPager.adapter?.itemCount ?: 0
                    if (count > 1) {
                        // With three pages the item goes 0, 1, 2, 0; one page or none, including a
                        // missing adapter, is left alone.
                        viewPager.currentItem = (viewPager.currentItem + 1) % count
                    }
                }
            }
        }
    }

    companion object {
        private const val PAGE_INTERVAL_MS = 5_000L
    }
}
