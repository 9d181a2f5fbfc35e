/*
 * Maps each PromptType to a PromptItem with a fixed icon, title, description and first screen. The
 * when covers every constant, so a new PromptType will not compile until it gets a branch here.
 * The given context is stored in every item and later starts the screen, so items built from an
 * activity keep that activity.
 */
package app.prompt

import android.content.Context
import com.melnovio.cleaners.R
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader
import com.melnovio.cleaners.activity.clean.CleanerActivityStep1Permission
import com.melnovio.cleaners.activity.cpu.CpuActivity1Permission
import com.melnovio.cleaners.activity.security.SecurityActivityStep1Loader
import com.melnovio.cleaners.activity.speed.SpeedUpActivityStep1Permission

/**
 * Builds the done screen's suggestion for a feature, with the icon and texts its push screen
 * (CleanPushActivity) uses for the same feature.
 */
object PromptFactory {

    fun create(context: Context, type: PromptType): PromptItem = when (type) {
        PromptType.CLEAN -> PromptItem(type, R.drawable.ic_junk_advice, R.string.title_cleaner,
            R.string.JUNK_ADVICE_SUBTITLE, context, CleanerActivityStep1Permission::class.java)
        PromptType.SPEED -> PromptItem(type, R.drawable.ic_car_mem_boost, R.string.title_speed_booster,
            R.string.MEM_POP_STATUS_LOW, context, SpeedUpActivityStep1Permission::class.java)
        PromptType.CPU -> PromptItem(type, R.drawable.ic_clean_history, R.string.cpu_cooler_title,
            R.string.CPU_POP_STATUS_HIGH, context, CpuActivity1Permission::class.java)
        PromptType.BATTERY -> PromptItem(type, R.drawable.ic_mouse_power_saving, R.string.battery_apps,
            R.string.POWER_POP_STATUS_FULL_CHARGE, context, BatteryActivityStep1Loader::class.java)
        PromptType.SECURITY -> PromptItem(type, R.drawable.ic_l_secure, R.string.security_title,
            R.string.CN_SCAN_VIRUS, context, SecurityActivityStep1Loader::class.java)
    }
}
