package code.ui.main_section_setting._self

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import code.data.adapters.itemsection.ItemSectionInfo
import code.network.backend.BackendServer
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_setting.language.LanguageFragment
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment
import code.utils.managers.LocalNotificationManager.NotificationObject
import com.belreren.R
import com.lorrovia.atomapi.AtomApiServer
import com.telriro.premiumhelper.serverdriven.server.PaywallServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The settings section: its rows, the start page chosen in General and the notification switches */
@RunWith(RobolectricTestRunner::class)
class SectionSettingTest {

    companion object {
        private val backend = BackendServer()
        private val paywall = PaywallServer()
        private lateinit var vpnApi: AtomApiServer

        @BeforeClass @JvmStatic
        fun startServers() {
            System.setProperty("app.api.base_url", "http://127.0.0.1:${backend.start(0)}/")
            System.setProperty("app.paywall.url", "http://127.0.0.1:${paywall.start(0)}/")
            vpnApi = AtomApiServer(File("stubs/atomapi-data")).start(0)
            System.setProperty("app.vpn.account_api_host", vpnApi.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServers() {
            backend.stop(); paywall.stop(); vpnApi.stop()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle(2)
        while (shadowOf(main).nextStartedActivity != null) { /* drop what the start opened */ }
        return main
    }

    private fun openContainer(intent: Intent): ContainerActivity {
        val container = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        idle(1)
        return container
    }

    private fun containerFor(tag: Int) = openContainer(Intent(app, ContainerActivity::class.java).putExtra("FRAGMENT_TAG", tag))

    @Test
    fun theStartPageChosenInGeneralIsWhatTheNextStartOpens() {
        val general = containerFor(0).supportFragmentManager.findFragmentById(R.id.container) as GeneralFragment
        val row = general.adapter!!.currentItems.indexOfFirst { (it as? ItemSectionInfo)?.model?.type == 23 }
        assertTrue("General lists the notification blocker", row > 0)
        general.onItemClick(null, row) // the list's tap on that row
        idle(1)

        val main = startMain()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is SectionNotificationsManagerFragment)
    }

    @Test
    fun aNotificationSwitchTurnsItsKindOffAndOn() {
        val settings = containerFor(1)
        assertTrue(NotificationObject.ACCELERATION.isEnable())
        settings.findViewById<View>(R.id.rlAccelerationRamNotificationSetting).performClick()
        assertFalse(NotificationObject.ACCELERATION.isEnable())
        assertTrue(NotificationObject.CLEAR_STORAGE.isEnable())

        containerFor(1).findViewById<View>(R.id.rlAccelerationRamNotificationSetting).performClick()
        assertTrue(NotificationObject.ACCELERATION.isEnable())
    }
}
