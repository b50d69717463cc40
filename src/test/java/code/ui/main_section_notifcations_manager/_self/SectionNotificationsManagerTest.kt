package code.ui.main_section_notifcations_manager._self

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import code.network.backend.BackendServer
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainActivity
import code.utils.permissions.PermissionType
import com.belreren.R
import com.lorrovia.atomapi.AtomApiServer
import com.telriro.premiumhelper.serverdriven.server.PaywallServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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

/** The notification blocker section, opened from the drawer, with and without this app's listener enabled */
@RunWith(RobolectricTestRunner::class)
class SectionNotificationsManagerTest {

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

        private const val OWN_LISTENER = "com.belreren/code.jobs.services.NotificationListener"
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun openSection(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle(2)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.rlSectionNotificationsManagerNav)!!.performClick()
        drawer.closeDrawer(GravityCompat.START, false) // the row's close, without the slide animation
        idle(2)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is SectionNotificationsManagerFragment)
        while (shadowOf(main).nextStartedActivity != null) { /* drop what the start opened */ }
        return main
    }

    @Test
    fun withoutTheListener_theSectionAsksForThePermission() {
        val main = openSection()
        assertFalse(PermissionType.NOTIFICATION_MANAGER.isGranted(app))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnRequestPermission).visibility)

        val dialog = main.supportFragmentManager.fragments.filterIsInstance<SimpleDialog>().single()
        dialog.dialog!!.findViewById<View>(R.id.btnOk).performClick()
        idle(1)
        val asked = generateSequence { shadowOf(main).nextStartedActivity }
            .firstOrNull { it.action == "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS" }
        assertNotNull("allow opens the notification access settings", asked)
        assertEquals(OWN_LISTENER, asked!!.getStringExtra(":settings:fragment_args_key"))
    }

    @Test
    fun anotherListenerOfThisPackage_isNotThisAppsListener() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "com.belreren/com.example.OtherListener")
        assertFalse(PermissionType.NOTIFICATION_MANAGER.isGranted(app))
    }
}
