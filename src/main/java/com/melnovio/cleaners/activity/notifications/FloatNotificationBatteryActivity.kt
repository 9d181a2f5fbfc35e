/*
 * Shows a full-width banner pinned to the top of the screen for an alarm message. When it opens it
 * plays the default notification sound, vibrates for 150 ms and animates a progress bar from 0 to
 * 100 %. Tapping the content or the button forwards to the battery or cleaning screen, the
 * settings control opens settings and closes the banner, and close just finishes. progressJob is
 * shared between startProgress, which sets it, and onDestroy, which cancels it.
 */
package com.melnovio.cleaners.activity.notifications

import android.annotation.SuppressLint
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melnovio.cleaners.AlarmBroadcastReceiver
import com.melnovio.cleaners.R
import com.melnovio.cleaners.activity.battery.BatteryActivityStep1Loader
import com.melnovio.cleaners.activity.push.CleanPushActivity
import com.melnovio.cleaners.activity.settings.SettingsBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatNotificationBatteryActivity : AppCompatActivity() {

    /**
     * Starts the target screen without finishing the banner, and passes only the message type,
     * with no package name.
     */
    private fun open(message: AlarmBroadcastReceiver.AlarmMessage) {

        // BATTERY_CONNECTED opens the battery loader; any other message opens the cleaning push
        // screen.
        val intent = if (message==AlarmBroadcastReceiver.AlarmMessage.BATTERY_CONNECTED) {
            Intent(this, BatteryActivityStep1Loader::class.java)
        } else Intent(this, CleanPushActivity::class.java)

        intent.putExtra("type", message.name)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(intent)
    }

    private fun playNotificationSound() {
        // Any Throwable is swallowed, so a device without a usable notification ringtone still
        // shows the banner silently.
        try {
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(applicationContext, notification)
            r.play()
        } catch (e: Throwable) {
            // The sound is optional; failures are ignored
        }
    }

    /**
     * Assigned only in startProgress; onDestroy checks isInitialized before cancelling it.
     */
    lateinit var progressJob: Job
    private fun startProgress(progressBar: ProgressBar, progressText: TextView) {
            // GlobalScope is not tied to the activity, so the job would keep updating views after
            // the activity is destroyed unless onDestroy cancels it. Each of the 101 steps waits
            // 25 ms before setting i, so 50 % shows after 51 × 25 = 1275 ms and 100 % after 2525
            // ms.
            progressJob = GlobalScope.launch(Dispatchers.Main) {
                for (i in 0..100) {
                    delay(25)
                    progressBar.progress = i
                    // The percent_holder format string receives the integer step, from 0 to 100.
                    progressText.text = String.format(getString(R.string.percent_holder), i)
                }
            }
    }

    private fun vibrate() {
        // API 26 and above use a one-shot VibrationEffect at default amplitude; older versions use
        // the deprecated millisecond overload, so both vibrate for 150 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            v.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            @Suppress("DEPRECATION")
            v.vibrate(150)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_float_notification_battery)

        // A missing or differently typed "message" extra makes this cast throw before the progress
        // job exists.
        val message = intent.getSerializableExtra("message") as AlarmBroadcastReceiver.AlarmMessage

        findViewById<View>(R.id.btnClose).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.btnSettings).setOnClickListener {
            startActivity(Intent(this, SettingsBaseActivity::class.java))
            finish()
        }
        // The content area and the button behave the same: both open the target screen and leave
        // the banner showing.
        findViewById<View>(R.id.content).setOnClickListener {
            open(message)
        }

        val button = findViewById<Button>(R.id.button)
        button.setOnClickListener{
            open(message)
        }
        button.setText(R.string.float_notification_button)

        val title = findViewById<TextView>(R.id.title)
        title.setText(R.string.float_notification_title)
        val icon = findViewById<ImageView>(R.id.icon)
        icon.setImageResource(message.iconRes())

        val progressBar = findViewById<ProgressBar>(R.id.progress)
        val progressText = findViewById<TextView>(R.id.progressPercent)

        // The animation starts before the sound and vibration, which run synchronously on this
        // thread.
        startProgress(progressBar, progressText)

        playNotificationSound()
        vibrate()

        // Full width at the top of the screen; NOT_TOUCH_MODAL lets touches outside the banner
        // reach the app below.
        window.attributes.gravity = Gravity.TOP
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers an onCreate that threw before startProgress ran, where reading the
        // lateinit property would throw.
        if (::progressJob.isInitialized) {
            progressJob.cancel()
        }
    }
}
