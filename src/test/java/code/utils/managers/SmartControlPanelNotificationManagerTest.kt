/*
 * Drives the smart panel end to end under Robolectric. It opens the settings screen in
 * ContainerActivity, flips the panel switch and the tile rows, and after each step re-inflates the
 * posted notification to see which tiles it shows. It then clicks buttons on the inflated panel
 * and reads the intents they started from the shadow application's queue. The last intent is
 * followed into a real MainActivity to see which fragment lands. AppRun's servers run for the
 * whole class, and AppRun.idle follows every action so the re-posted notification is in place
 * before the panel is read.
 */
package code.utils.managers

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import code.AppRun
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import com.belreren.R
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
import org.robolectric.shadows.ShadowEnvironment

/** The smart control panel: its settings screen turns the panel and its tiles on and off; a tile opens its screen */
@RunWith(RobolectricTestRunner::class)
class SmartControlPanelNotificationManagerTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppRun.startServers()

        @AfterClass @JvmStatic
        fun stopServers() = AppRun.stopServers()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The panel notification as posted now, drawn */
    private fun panel(): View {
        // Looks the notification up by the SMART_PANEL id, so each call sees whatever was posted
        // last under that id.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(LocalNotificationManager.NotificationObject.SMART_PANEL.id)
        // Applying the content view inflates a new view tree on every call, so each check calls
        // panel() again after a change instead of reusing an earlier tree.
        return posted.contentView.apply(app, FrameLayout(app))
    }

    @Test
    fun panelSettingsChangeItsTilesAndATileOpensItsScreen() {
        // The storage directory and the notification permission are both in place before the
        // activity is built, because setup() runs the screen's start-up at once.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val settings = Robolectric.buildActivity(ContainerActivity::class.java,
            Intent(app, ContainerActivity::class.java).putExtra("FRAGMENT_TAG", 9)).setup().get()
        // Lets the app's queued work finish before the toolbar switch is touched.
        AppRun.idle(1)
        // the panel's own switch in the toolbar
        settings.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_switch)
            .actionView!!.findViewById<SwitchCompat>(R.id.scEnable).isChecked = true
        AppRun.idle(1)
        // With the panel switched on, the files-manager tile shows in the posted notification; the
        // click on its settings row below takes it off again.
        assertEquals(View.VISIBLE, panel().findViewById<View>(R.id.rlFilesManager).visibility)

        // Clicking a settings row toggles that tile, and the re-posted panel hides it.
        settings.findViewById<View>(R.id.rlFilesManager).performClick()
        AppRun.idle(1)
        assertEquals(View.GONE, panel().findViewById<View>(R.id.rlFilesManager).visibility)
        // three tiles stay at least: taking off another one is refused
        settings.findViewById<View>(R.id.rlNotificationBlocker).performClick()
        AppRun.idle(1)
        // The refused removal changes nothing on either side: the row's switch stays checked and
        // the tile stays visible.
        assertTrue(settings.findViewById<SwitchCompat>(R.id.scNotificationBlocker).isChecked)
        assertEquals(View.VISIBLE, panel().findViewById<View>(R.id.rlNotificationBlocker).visibility)

        panel().findViewById<View>(R.id.btnSetting).performClick() // the panel's settings: its kind's row in Notifications
        // nextStartedActivity pops the queue, so each started intent is read once and in the order
        // the clicks made them.
        val notifications = shadowOf(app).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, notifications.component?.className)
        assertEquals(1, notifications.getIntExtra("FRAGMENT_TAG", -1))
        assertEquals("SMART_PANEL", notifications.getStringExtra("TYPE_NOTIFICATION"))

        panel().findViewById<View>(R.id.rlCooler).performClick()
        assertEquals(CoolerDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        panel().findViewById<View>(R.id.rlNotificationBlocker).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The intent the tile started is fed to a real MainActivity build, and the section
        // fragment is checked only after idling.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        AppRun.idle(2)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is SectionNotificationsManagerFragment)
    }
}
