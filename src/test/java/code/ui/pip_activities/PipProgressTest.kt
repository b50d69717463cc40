/*
 * Checks the picture-in-picture screens tied to the accessibility service, under Robolectric with
 * the app's servers running. One test runs a boost that offers two installed apps for a force
 * stop, reports the first app done as if the service had stopped it, and builds the PiP progress
 * activity from the intent the boost screen starts, checking its counter and text before and after
 * the boost resumes. The other makes PiP available, starts the accessibility permission check, and
 * then runs the check service by hand once the service is enabled, expecting no further screen and
 * a finish broadcast. Installing apps, opening the boost and reading its list come from BoostTest.
 */
package code.ui.pip_activities

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import code.AppRun
import code.jobs.services.CheckPermissionsService
import code.ui.main_section_acceleration.BoostTest
import code.ui.main_section_acceleration.BoostTest.Companion.listed
import code.ui.main_section_acceleration.BoostTest.Companion.waitFor
import code.ui.pip_activities.hint_accessibility_on.PipHintAccessibilityActivity
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import code.utils.Preferences
import code.utils.consts.ActivityRequestCode
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import com.belreren.R
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The PiP window shows the progress of a boost whose apps the accessibility service force-stops */
@RunWith(RobolectricTestRunner::class)
class PipProgressTest {

    companion object {
        /**
         * Started once for the class and stopped after its last test.
         */
        @BeforeClass @JvmStatic fun servers() = AppRun.startServers()
        @AfterClass @JvmStatic fun stopServers() = AppRun.stopServers()
    }

    @Test
    fun followsTheForceStopRun() {
        val app = RuntimeEnvironment.getApplication()
        // The two packages the boost will offer; the test expects both to be listed.
        BoostTest.install("com.example.game", "com.example.video")
        // usage access on and no app used lately: the boost offers the unused apps for a force stop
        shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        Preferences.setSettingsAccessibilityLast(0)
        Preferences.setForceStopNeverUsed(0)
        Preferences.setForceStopUnused(1)

        val boost = BoostTest.openBoost()
        val screen = boost.get()
        // Waits until both installed apps appear in the boost list.
        waitFor { listed(screen).size == 2 }
        // Keeps the last dot segment of whichever app is listed second; for example,
        // "com.example.video" gives "video", the form the PiP text names it by.
        val second = listed(screen)[1].substringAfterLast('.')
        // Starts the force-stop run; the boost screen then hands over to the system settings and
        // the service.
        screen.findViewById<View>(R.id.btnClean).performClick()
        AppRun.idle(1)

        // the service force-stops the first app in the system settings; then the boost comes back
        boost.pause().stop()
        // Reports the first app as finished successfully, which is the event the progress screen
        // counts.
        ClearCacheAccessibilityManager.sendFinishWorkWithApp(app, true, 1)
        AppRun.idle(1)
        // Reads and discards every settings screen started so far, so the next started activity
        // read below is the PiP one that follows the restart.
        while (shadowOf(screen).nextStartedActivity != null) { /* the settings screens */ }
        boost.restart()
        // The boost screen starts the PiP activity; the test builds it from the recorded intent.
        val pip = Robolectric.buildActivity(PipProgressAccessibilityActivity::class.java,
                shadowOf(screen).nextStartedActivity).setup().get()
        // After one stop the counter reads 1 of 2.
        assertEquals(app.getString(R.string.stopped, app.getString(R.string.text_acceleration_count, "1", "2")),
                pip.findViewById<TextView>(R.id.tvDoneProgress).text.toString())

        // Both the bar and the counter must be laid out with a width.
        assertTrue(listOf(R.id.progressBar, R.id.tvDoneProgress).all { pip.findViewById<View>(it).width > 0 })
        // Resuming the boost moves the run to the second app.
        boost.resume()
        AppRun.idle(1)
        // The text now names the second app, and the counter reads 2 of 2.
        assertEquals(app.getString(R.string.accelerating_force_stop_app, second), pip.findViewById<TextView>(R.id.tvText).text.toString())
        assertEquals(app.getString(R.string.stopped, app.getString(R.string.text_acceleration_count, "2", "2")),
                pip.findViewById<TextView>(R.id.tvDoneProgress).text.toString())
    }

    @Test
    fun accessibilityHintClosesWhenTheRequestEnds() {
        val app = RuntimeEnvironment.getApplication()
        // PiP is there and allowed: asking for the accessibility service opens its hint
        shadowOf(app.packageManager).setSystemFeature("android.software.picture_in_picture", true)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode("android:picture_in_picture", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Starts the accessibility permission request; it records the hint activity and the
        // service intent without running them.
        CheckPermissionsService.start(app, PermissionRequestLogic.ACCESSIBILITY_CLEAN_PERMISSION_REQUEST_LOGIC_CODE,
                PermissionType.ACCESSIBILITY_SERVICE, ActivityRequestCode.EMPTY, null)
        assertEquals(PipHintAccessibilityActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The recorded service intent, run by hand below once the service is enabled.
        val request = shadowOf(app).nextStartedService

        // the user turns the service on; the request ends and the hint goes
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "${app.packageName}/com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityService")
        // The service is built from the same intent the request started it with.
        val service = Robolectric.buildService(CheckPermissionsService::class.java, request).create().get()
        // onHandleIntent is not public, so it is called through reflection, as the platform would
        // when running the intent.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", ClassParameter.from(Intent::class.java, request))
        // With the service now enabled, handling the request starts no further activity.
        assertNull(shadowOf(app).nextStartedActivity)
        // Instead it broadcasts ACTION_FINISH, which closes the hint.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "ACTION_FINISH" })
    }
}
