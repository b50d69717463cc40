/*
 * Installs fake apps through the BoostTest helpers, puts one of them in the ignored-apps table,
 * and then opens the cooler section from the main activity and the detail activity that the cooler
 * notification starts. The first test waits for the section's state text to leave the calculating
 * string. It then checks that the detail list leaves out the ignored package, presses the cooling
 * button, and compares the stopped-apps table with the listed packages once the task reports it is
 * finished. The second test checks that two packages sharing one process name keep their own
 * labels. Servers start once before all tests and stop after them.
 */
package code.ui.main_section_cooler

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.database.app.IgnoredListAppDB
import code.jobs.task.cooler.CoolingTask
import code.ui.main_section_acceleration.BoostTest
import code.ui.main_section_acceleration.BoostTest.Companion.db
import code.ui.main_section_acceleration.BoostTest.Companion.listed
import code.ui.main_section_acceleration.BoostTest.Companion.waitFor
import code.ui.main_section_cooler._self.SectionCoolerFragment
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.utils.managers.LocalNotificationManager
import code.utils.tools.AppTools
import com.belreren.R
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

/** Section 19 finds the apps heating the phone; the cooler screen lists them less the ignored ones and stops them */
@RunWith(RobolectricTestRunner::class)
class CoolerTest {

    companion object {
        /**
         * JvmStatic makes these real static methods, so JUnit can run them once for the whole
         * class rather than once per test.
         */
        @BeforeClass @JvmStatic fun servers() = AppRun.startServers()
        @AfterClass @JvmStatic fun stopServers() = AppRun.stopServers()
    }

    @Test
    fun listsHeatingAppsLessIgnored_andStopsThem() {
        val app = RuntimeEnvironment.getApplication()
        BoostTest.install("com.example.game", "com.example.video", "com.example.bank")
        // The ignored row must exist before the section opens, so the scan that fills the list
        // already sees it.
        db { it.ignoredListAppDBDao().insert(IgnoredListAppDB(packageName = "com.example.bank")) }

        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionCPUCoolerNav) as SectionCoolerFragment
        val state = section.requireView().findViewById<TextView>(R.id.tv_state)
        // The calculating string is shown while the scan runs, so any other text means the scan
        // has produced a result.
        waitFor { state.text.toString() != app.getString(R.string.cooler_calculating) }
        assertEquals(app.getString(R.string.description_cooling_apps), state.text.toString())
        // A height above zero shows the text was laid out, not only set.
        assertTrue(state.height > 0)

        // the screen the cooler notification opens
        val cooler = Robolectric.buildActivity(CoolerDetailActivity::class.java,
                CoolerDetailActivity.createIntent(app, LocalNotificationManager.NotificationObject.COOLER)).setup().get()
        // The list fills asynchronously, so the test polls until it holds at least one package.
        waitFor { listed(cooler).isNotEmpty() }
        assertTrue(listed(cooler).containsAll(listOf("com.example.game", "com.example.video")))
        assertFalse(listed(cooler).contains("com.example.bank"))
        // getChildAt(1) needs at least two laid-out children; with fewer it returns null and the
        // expression throws instead of returning false.
        assertTrue("rows and button are laid out", cooler.findViewById<RecyclerView>(R.id.list).getChildAt(1).height > 0
                && cooler.findViewById<android.view.View>(R.id.btnCooling).height > 0)
        assertTrue("the group's title beside its controls", cooler.findViewById<TextView>(R.id.trashTypeName).width > 0)

        cooler.findViewById<android.view.View>(R.id.btnCooling).performClick()
        // Both safe calls mean that a null value or a null first element keeps the wait going,
        // rather than ending it.
        waitFor { CoolingTask.getStatusLiveData().value?.first?.isFinished == true }
        // Comparing sets ignores order and duplicates, but still requires every listed package to
        // be stopped and nothing else.
        assertEquals(listed(cooler).toSet(), db { it.stoppedAppDBDao().getAll() }.map { it.packageName }.toSet())
    }

    @Test
    fun appsSharingOneProcessKeepTheirOwnNames() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        mapOf("com.example.maps" to "Maps", "com.example.mail" to "Mail").forEach { (pkg, label) ->
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                // Both packages get the same processName, and nonLocalizedLabel supplies each
                // label without needing resources.
                applicationInfo = ApplicationInfo().apply { packageName = pkg; processName = "com.example.shared"; nonLocalizedLabel = label }
            })
            // Registers a launcher activity for each package, so a MAIN/LAUNCHER query scoped to
            // that package resolves to it.
            pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
                    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })
        }

        // associate keys by package, so if two entries shared a package the later one would
        // overwrite the earlier name.
        val names = AppTools.getProcessInfos(ignoredOurApps = false).associate { it.appPackage to it.appName }
        assertEquals("Maps", names["com.example.maps"])
        assertEquals("Mail", names["com.example.mail"])
    }
}
