/*
 * Turns screen-off and unlock broadcasts into one process-wide boolean that any collector can
 * watch: true after the screen goes off, false once the user unlocks.
 */
package com.melnovio.cleaners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScreenLockReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Held in the companion, so every receiver instance writes the same value, which starts
         * false.
         */
        private val screenOffState = MutableStateFlow(false)

        // Flow public để collect
        val screenOffFlow: StateFlow<Boolean> = screenOffState.asStateFlow()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> screenOffState.value = true
            // Screen-on alone leaves the value true, and any other action is ignored.
            Intent.ACTION_USER_PRESENT -> screenOffState.value = false // đã mở khóa
        }
    }
}
