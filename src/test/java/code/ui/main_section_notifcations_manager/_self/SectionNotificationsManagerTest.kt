/*
 * Checks the notification manager section's permission flow. Without the app's listener in secure
 * settings, the section shows an allow button, a permission note on every tab and a dialog whose
 * OK opens the notification access settings. Once the setting names the listener and the settings
 * screen returns, the button and all three notes go away. A second test shows that another
 * component of the same package does not count as the app's listener.
 */
package code.ui.main_section_notifcations_manager._self

import android.app.Activity
import android.provider.Settings
import android.view.View
import code.AppRun
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainActivity
import code.utils.permissions.PermissionType
import com.belreren.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The notification blocker section, opened from the drawer, with and without this app's listener enabled */
@RunWith(RobolectricTestRunner::class)
class SectionNotificationsManagerTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppRun.startServers()

        @AfterClass @JvmStatic
        fun stopServers() = AppRun.stopServers()

        /**
         * The flattened package/class name of the listener whose presence in the setting counts as
         * granted.
         */
        private const val OWN_LISTENER = "com.belreren/code.jobs.services.NotificationListener"
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun idle(seconds: Long) = AppRun.idle(seconds)

    private fun openSection(): MainActivity {
        val main = AppRun.startMain()
        assertTrue(AppRun.openSection(main, R.id.rlSectionNotificationsManagerNav) is SectionNotificationsManagerFragment)
        // Drains every activity the start launched, so the search below sees only what the dialog
        // opens.
        while (shadowOf(main).nextStartedActivity != null) { /* drop what the start opened */ }
        return main
    }

    @Test
    fun withoutTheListener_theSectionAsksForThePermission_andOpensOnceGranted() {
        val main = openSection()
        assertFalse(PermissionType.NOTIFICATION_MANAGER.isGranted(app))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnRequestPermission).visibility)
        // The first child fragment is the tab shown first.
        val shownTab = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.childFragmentManager.fragments.first()
        assertTrue("the tab explains the permission", shownTab.requireView().findViewById<View>(R.id.flPermissionInfo).height > 0)

        val dialog = main.supportFragmentManager.fragments.filterIsInstance<SimpleDialog>().single()
        dialog.dialog!!.findViewById<View>(R.id.btnOk).performClick()
        idle(1)
        // Other activities may start alongside it, so the sequence is searched for the settings
        // action instead of taking the first one.
        val asked = generateSequence { shadowOf(main).nextStartedActivity }
            .firstOrNull { it.action == "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS" }
        assertNotNull("allow opens the notification access settings", asked)
        // The extra carries the listener's component name to the settings screen.
        assertEquals(OWN_LISTENER, asked!!.getStringExtra(":settings:fragment_args_key"))

        // access granted there: back in the section, the button goes and the tabs show their lists
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", OWN_LISTENER)
        // Access is granted even though the result is RESULT_CANCELED, so the section re-reads the
        // setting on return instead of trusting the result code. That is why the setting is
        // written before the result is delivered.
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null)
        idle(1)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnRequestPermission).visibility)
        val section = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!
        assertEquals(listOf(View.GONE, View.GONE, View.GONE),
                section.childFragmentManager.fragments.map { it.requireView().findViewById<View>(R.id.flPermissionInfo).visibility })
    }

    @Test
    fun anotherListenerOfThisPackage_isNotThisAppsListener() {
        // Same package, different class: the check compares the whole component name, not just the
        // package.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "com.belreren/com.example.OtherListener")
        assertFalse(PermissionType.NOTIFICATION_MANAGER.isGranted(app))
    }
}
