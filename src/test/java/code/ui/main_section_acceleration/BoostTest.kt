/*
 * Drives the boost screen from the main screen's acceleration section and shares its setup with
 * other tests through the companion: installing packages, faking recent usage, querying Room off
 * the main thread, polling and reading the listed packages. The test ignores one of three running
 * apps, checks the list and the stopped-apps table after Clean, then follows Done to the next
 * screen. install must come first in a test, since it clears every table and the stored boost
 * status that a shared JVM carries over.
 */
package code.ui.main_section_acceleration

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.AppDatabase
import code.data.database.app.IgnoredListAppDB
import code.data.items.ExpandableItem
import code.ui.main_section_acceleration._self.SectionAccelerationFragment
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.utils.Preferences
import code.utils.tools.AccelerateTools
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Section 22: the boost screen lists the running apps less the ignored ones and stops them */
@RunWith(RobolectricTestRunner::class)
class BoostTest {

    companion object {
        @BeforeClass @JvmStatic fun servers() = AppRun.startServers()
        @AfterClass @JvmStatic fun stopServers() = AppRun.stopServers()

        /**
         * One thread, so queries run one after another; db blocks the caller on get until its
         * query ends.
         */
        private val io = Executors.newSingleThreadExecutor()

        /** Room refuses the main thread */
        fun <T> db(query: (AppDatabase) -> T): T =
            io.submit(Callable { query(AppDatabase.getInstance(RuntimeEnvironment.getApplication())) }).get()

        /** Apps installed for the test; the app's tables and last boost status start empty (one JVM runs every test) */
        fun install(vararg packages: String) = packages.also {
            // Runs once per call, before any package is installed, because also wraps the whole
            // array.
            db { it.clearAllTables() }
            AccelerateTools.getAccelerationStatusData().value = null
        }.forEach { pkg ->
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                // The label is the name after the last dot, so com.example.game shows as game.
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.') }
            })
        }

        /** Apps the usage stats show used five minutes ago: the boost's running apps */
        fun usedLately(vararg packages: String) = packages.forEach {
            // The stats span 0 to Long.MAX_VALUE / 2, so any query window overlaps them.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager::class.java)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(it)
                    .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                    .setLastTimeUsed(Tools.getElapsedSince(5 * 60_000L)).setTotalTimeInForeground(60_000L).build())
        }

        fun waitFor(what: () -> Boolean) {
            // Up to 60 rounds of 100 ms and a looper idle, about six seconds, then fails on the
            // condition, unlike the silent waits in other tests.
            repeat(60) { if (what()) return; Thread.sleep(100); AppRun.idle(1) }
            assertTrue(what())
        }

        /**
         * Rows that are not expandable items, or have no process list, add nothing; the result is
         * the packages of all listed processes in adapter order.
         */
        fun listed(screen: Activity): List<String> =
            (screen.findViewById<RecyclerView>(R.id.list).adapter as FlexibleAdapter<*>).currentItems
                .flatMap { ((it as? ExpandableAdapterItem<*, *>)?.model as? ExpandableItem)?.trashItem?.processList.orEmpty() }
                .map { it.appPackage }

        /** The boost screen as the section's button opens it */
        fun openBoost(): ActivityController<AccelerationDetailActivity> {
            val main = AppRun.startMain()
            val section = AppRun.openSection(main, R.id.rlSectionAccelerationDeviceNav) as SectionAccelerationFragment
            // Drains what starting the main screen opened, so the next read is the boost screen.
            while (shadowOf(main).nextStartedActivityForResult != null) { /* what the start opened */ }
            section.requireView().findViewById<View>(R.id.btnUrl).performClick()
            val intent = shadowOf(main).nextStartedActivityForResult.intent
            return Robolectric.buildActivity(AccelerationDetailActivity::class.java, intent).setup()
        }
    }

    @Test
    fun listsRunningAppsLessIgnored_andStopsThem() {
        install("com.example.game", "com.example.video", "com.example.bank")
        usedLately("com.example.game", "com.example.video", "com.example.bank")
        // bank goes on the ignore list before the screen opens, so it never appears.
        db { it.ignoredListAppDBDao().insert(IgnoredListAppDB(packageName = "com.example.bank")) }
        // only the running processes, none of the force-stop groups (boost settings)
        Preferences.setSettingsAccessibilityLast(0)
        Preferences.setForceStopNeverUsed(0)
        Preferences.setForceStopUnused(0)

        val boost = openBoost().get()
        // The list fills asynchronously; sorted below because row order is not asserted.
        waitFor { listed(boost).isNotEmpty() }
        assertEquals(listOf("com.example.game", "com.example.video"), listed(boost).sorted())
        assertTrue("a listed app's row", boost.findViewById<RecyclerView>(R.id.list).findViewById<View>(R.id.nameApp).width > 0)

        boost.findViewById<View>(R.id.btnClean).performClick()
        // Clean records each stopped app; only the two not ignored are expected.
        waitFor { db { it.stoppedAppDBDao().getAll() }.size == 2 }
        assertEquals(setOf("com.example.game", "com.example.video"), db { it.stoppedAppDBDao().getAll() }.map { it.packageName }.toSet())
        // the usage stats give no pid: nothing is signalled as pid 0, which is the boost's own process group
        assertFalse(ShadowProcess.wasKilled(0))

        // Done: after the interstitial (premium helper, unpaid) the recommended next screen takes this one's place
        waitFor { boost.findViewById<View>(R.id.btnDone)?.isShown == true }
        assertTrue(boost.findViewById<View>(R.id.btnDone).width > 0)
        // Drains again so the screen started by Done is the one read afterwards.
        while (shadowOf(boost).nextStartedActivity != null) { /* the PiP window */ }
        boost.findViewById<View>(R.id.btnDone).performClick()
        waitFor { boost.isFinishing }
        // Done finishes the boost screen and starts another in its place.
        assertNotNull(shadowOf(boost).nextStartedActivity)
    }
}
