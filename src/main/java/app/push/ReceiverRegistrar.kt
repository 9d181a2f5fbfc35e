/*
 * Creates new receiver instances and registers them with the given context on every call, so
 * calling registerAll twice delivers each broadcast to two receivers.
 */
package app.push

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.melnovio.cleaners.PackRcv
import com.melnovio.cleaners.ScreenLockReceiver

/**
 * Registers at run time the receivers whose broadcasts a manifest entry would not get: screen
 * off / unlock for ScreenLockReceiver, and app install / full removal for PackRcv.
 */
object ReceiverRegistrar {

    fun registerAll(context: Context) {
        // The registrations last only as long as the given context, so with an application context
        // they hold for the whole process.
        context.registerReceiver(ScreenLockReceiver(), IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        })

        // Package broadcasts carry a "package:" data URI, so the filter needs that scheme.
        context.registerReceiver(PackRcv(), IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            addDataScheme("package")
        })
    }
}
