/*
 * Follows a boost run into the picture-in-picture progress screen. Two apps are installed, usage
 * access is granted and the force-stop preferences are set, so the boost lists both apps; the
 * clean button then starts the accessibility-driven force stop. The test sends the accessibility
 * service's finish message for app one itself and restarts the boost. It builds the PiP activity
 * from the intent the boost starts and checks the stopped count before and after the boost
 * resumes, which moves on to the second app.
 */
package code.ui.pip_activities

import android.app.AppOpsManager
import android.os.Process
import android.view.View
import android.widget.TextView
import code.AppRun
import code.ui.main_section_acceleration.BoostTest
import code.ui.main_section_acceleration.BoostTest.Companion.listed
import code.ui.main_section_acceleration.BoostTest.Companion.waitFor
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import code.utils.Preferences
import com.belreren.R
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PiP window shows the progress of a boost whose apps the accessibility service force-stops */
@RunWith(RobolectricTestRunner::class)
class PipProgressTest {

    companion object {
        /**
         * Servers start once for the class and stop after its last test.
         */
        @BeforeClass @JvmStatic fun servers() = AppRun.startServers()
        @AfterClass @JvmStatic fun stopServers() = AppRun.stopServers()
    }

    @Test
    fun followsTheForceStopRun() {
        val app = RuntimeEnvironment.getApplication()
        BoostTest.install("com.example.game", "com.example.video")
        // usage access on and no app used lately: the boost offers the unused apps for a force stop
        shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        Preferences.setSettingsAccessibilityLast(0)
        Preferences.setForceStopNeverUsed(0)
        Preferences.setForceStopUnused(1)

        val boost = BoostTest.openBoost()
        val screen = boost.get()
        waitFor { listed(screen).size == 2 }
        // The last segment of the second listed package is the name the PiP text uses while that
        // app is being stopped.
        val second = listed(screen)[1].substringAfterLast('.')
        screen.findViewById<View>(R.id.btnClean).performClick()
        AppRun.idle(1)

        // the service force-stops the first app in the system settings; then the boost comes back
        boost.pause().stop()
        // Reports the first app as stopped. The boost was paused and stopped first, as it is while
        // the settings screen covers it.
        ClearCacheAccessibilityManager.sendFinishWorkWithApp(app, true, 1)
        AppRun.idle(1)
        // Pops the settings screens the boost opened, so after the restart the next recorded start
        // is the PiP activity.
        while (shadowOf(screen).nextStartedActivity != null) { /* the settings screens */ }
        boost.restart()
        val pip = Robolectric.buildActivity(PipProgressAccessibilityActivity::class.java,
                shadowOf(screen).nextStartedActivity).setup().get()
        // After one stop the done text reads 1 of 2.
        assertEquals(app.getString(R.string.stopped, app.getString(R.string.text_acceleration_count, "1", "2")),
                pip.findViewById<TextView>(R.id.tvDoneProgress).text.toString())

        // Nonzero widths show that both the bar and the count were laid out, not hidden.
        assertTrue(listOf(R.id.progressBar, R.id.tvDoneProgress).all { pip.findViewById<View>(it).width > 0 })
        boost.resume()
        AppRun.idle(1)
        // After the boost resumes it stops the second app: the text names it and the count reaches
        // 2 of 2.
        assertEquals(app.getString(R.string.accelerating_force_stop_app, second), pip.findViewById<TextView>(R.id.tvText).text.toString())
        assertEquals(app.getString(R.string.stopped, app.getString(R.string.text_acceleration_count, "2", "2")),
                pip.findViewById<TextView>(R.id.tvDoneProgress).text.toString())
    }
}
