/*
 * Being a data class, equality, hashCode and copy cover all six properties, the stored context and
 * screen class included.
 */
package app.prompt

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One suggestion row of the done screen: what PromptAdapter shows, and the feature's first screen
 * that launch() opens.
 */
data class PromptItem(
    val type: PromptType,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
    private val context: Context,
    private val firstScreen: Class<out Activity>,
) {
    /**
     * Starts with no flags, so the stored context should be an activity; other contexts need
     * FLAG_ACTIVITY_NEW_TASK to start one.
     */
    fun launch() {
        context.startActivity(Intent(context, firstScreen))
    }
}
