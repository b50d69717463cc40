/*
 * Feeds a sticky battery broadcast and opens MainActivity on section 20, then reads the charge,
 * temperature and health the section shows; a second test opens the battery detail from its
 * notification intent, optimizes, and reopens it to find the list empty. The section's views fill
 * after asynchronous work, so the first test advances the main looper's clock rather than
 * sleeping.
 */
package code.ui.main_section_battery_optimizer

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import code.jobs.task.battery.BatteryOptimizationTask
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.BoostTest
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity
import code.utils.managers.LocalNotificationManager
import com.belreren.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/** Section 20 shows the charge, temperature and health of the battery the system reports */
@RunWith(RobolectricTestRunner::class)
class SectionBatteryOptimizerTest {

    @Test
    fun showsTheBatteryStateTheSystemReports() {
        val app = RuntimeEnvironment.getApplication()
        // Level 74 of scale 200 is 37 percent, and temperature 412 in tenths of a degree is 41.2
        // °C, as the assertions below expect.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 74).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 412)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT))

        ShadowEnvironment.addExternalDir("emulated/0") // the phone's shared storage
        // openType 20 opens the battery section directly.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.buildIntent(app, openType = 20)).setup().get()
        var level: CharSequence? = null
        // Up to 20 rounds of 500 ms of looper time, ten seconds in all, stopping once the level
        // text is set; no real time passes.
        repeat(20) {
            if (level.isNullOrEmpty()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                level = main.findViewById<AppCompatTextView>(R.id.tvBatteryLevel)?.text
            }
        }

        assertEquals("37%", level.toString())
        assertEquals("Temperature: 41.2°C", main.findViewById<AppCompatTextView>(R.id.tvTitleProlongBatteryLife).text.toString())
        assertEquals("Health: Overheat", main.findViewById<AppCompatTextView>(R.id.tvProlongBatteryLife).text.toString())
        listOf(R.id.tvBatteryLevel, R.id.tvTitleProlongBatteryLife, R.id.tvProlongBatteryLife)
                .forEach { assertTrue("view $it is laid out", main.findViewById<AppCompatTextView>(it).height > 0) }
        val card = main.findViewById<View>(R.id.vRecommendedOptimization) // the next step the section recommends
        // Waits for the recommended-step card to show with its text filled.
        BoostTest.waitFor { card.isShown && card.findViewById<TextView>(R.id.textView).text.isNotEmpty() }
    }

    /** The list the battery notification opens: a group row's title beside its controls; once optimized, it is empty */
    @Test
    fun theNotificationsListShowsItsGroups() {
        // Installs two apps and clears the tables, so the list has apps to show.
        BoostTest.install("com.example.game", "com.example.video")
        val intent = BatteryOptimizerDetailActivity.startIntent(RuntimeEnvironment.getApplication(), LocalNotificationManager.NotificationObject.BATTERY)
        val detail = Robolectric.buildActivity(BatteryOptimizerDetailActivity::class.java, intent).setup().get()
        BoostTest.waitFor { BoostTest.listed(detail).isNotEmpty() }
        assertTrue("a group's title", detail.findViewById<View>(R.id.trashTypeName).width > 0)

        detail.findViewById<View>(R.id.btnOptimize).performClick()
        // Waits on the task's status LiveData until it reports finished.
        BoostTest.waitFor { BatteryOptimizationTask.getStatusLiveData().value?.first?.isFinished == true }
        // A fresh screen from the same intent, so the optimized state is read anew.
        val again = Robolectric.buildActivity(BatteryOptimizerDetailActivity::class.java, intent).setup().get()
        BoostTest.waitFor { again.findViewById<View>(R.id.llEmptyAcceleration).isShown }
    }
}
