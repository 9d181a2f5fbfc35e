/*
 * Shows a small centred dialog window for an alarm message, with an "OK" button, a "Cancel" button
 * and a checkbox. The launching intent must carry the message and a params map. Opening the window
 * logs a show event. The checkbox writes the opt-out preference as soon as it changes, and it also
 * decides which analytics event each button logs. OK forwards to the battery or cleaning screen
 * with the package name and message type, then closes the window.
 */
package com.melnovio.cleaners.activity.notifications

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.cleaner.util.AppPrefs
import app.cleaner.util.Analytics
import com.melnovio.cleaners.AlarmBroadcastReceiver
import com.melnovio.cleaners.R
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader
import com.melnovio.cleaners.activity.push.CleanPushActivity
import java.util.HashMap

class FloatNotificationAppActivity : AppCompatActivity() {
    companion object {
        const val EVENT_DELETE_DIALOG_SHOW = "DELETE_DIALOG_SHOW"
        const val EVENT_DELETE_DIALOG_OK = "DELETE_DIALOG_OK"
        const val EVENT_DELETE_DIALOG_CANCEL = "DELETE_DIALOG_CANCEL"
        const val EVENT_DELETE_DIALOG_SKIP = "DELETE_DIALOG_SKIP"

        const val EXTRA_BUTTON_TYPE = "button"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prefs are initialised before the checkbox listener below can write to them.
        AppPrefs.init(this)
        Analytics.logEvent(EVENT_DELETE_DIALOG_SHOW)

        // Both extras are required: a missing or differently typed "message" or "params" makes the
        // cast throw, and onCreate fails.
        val message = intent.getSerializableExtra("message") as AlarmBroadcastReceiver.AlarmMessage
        val params = intent.getSerializableExtra("params") as HashMap<*, *>
        setContentView(R.layout.activity_float_notification_app)

        val title = findViewById<TextView>(R.id.title)
        // The title and the message body share one TextView, separated by a newline.
        title.text = getString(message.titleRes()) + "\n" + getString(message.messageRes())

        val checkBox = findViewById<CheckBox>(R.id.checkboxNeverShowDialog)

        // The checkbox means "never show", so the stored allow flag is its inverse: checked stores
        // false, unchecked stores true.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.setBoolean(AppPrefs.Key.IS_ALLOW_FLOAT_NOTIFICATIONS_APP, !isChecked)
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // When the opt-out box is ticked, either button logs a SKIP event with the pressed
            // button in its "button" parameter, instead of the plain CANCEL or OK event.
            if (checkBox.isChecked) {
                Analytics.logEvent(EVENT_DELETE_DIALOG_SKIP, mapOf("button" to "cancel"))
            } else {
                Analytics.logEvent(EVENT_DELETE_DIALOG_CANCEL)
            }
            finish()
        }
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            if (checkBox.isChecked) {
                Analytics.logEvent(EVENT_DELETE_DIALOG_SKIP, mapOf("button" to "ok"))
            } else {
                Analytics.logEvent(EVENT_DELETE_DIALOG_OK)
            }

            // Only BATTERY_CONNECTED goes to the battery loader; every other message goes to the
            // cleaning push screen.
            val intent = if (message==AlarmBroadcastReceiver.AlarmMessage.BATTERY_CONNECTED) {
                 Intent(this, BatteryActivityStep1Loader::class.java)
            } else Intent(this, CleanPushActivity::class.java)
            // Requires a String "packageName" entry in params; a missing or non-String value
            // throws here.
            intent.putExtra("packageName", params["packageName"] as String)
            intent.putExtra("type", message.name)
            // NEW_TASK allows starting from this floating window. CLEAR_TOP with SINGLE_TOP reuses
            // an existing instance of the target in its task instead of stacking a new one.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(intent)
            finish()
        }

        // Centred and wrapped to its content. NOT_TOUCH_MODAL passes touches outside the window to
        // whatever lies behind it.
        window.attributes.gravity = Gravity.CENTER
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }
}
