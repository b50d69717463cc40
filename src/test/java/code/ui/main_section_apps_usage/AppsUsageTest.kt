/*
 * Opens the apps-usage detail from the main screen's Clean button and checks that it lists the
 * apps with usage stats, oldest use first, then reports the memory freed by stopping them. Usage
 * access and shared storage are granted, two apps are installed with stats ten minutes and three
 * hours old, and free RAM is set before and after Clean so the freed amount is known. Lists fill
 * on background executors, so waitFor polls up to 300 times without failing on its own.
 */
package code.ui.main_section_apps_usage

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.TrashType
import code.data.items.ExpandableItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** Section 24's Clean opens the detail list, which lists the apps the usage stats show, least recently used first */
@RunWith(RobolectricTestRunner::class)
class AppsUsageTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installs a package named after itself and adds stats covering the minute before lastUsed,
     * with 30 s in the foreground.
     */
    private fun install(pkg: String, lastUsed: Long) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; name = pkg }
        })
        val stats = UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(lastUsed - 60_000)
                .setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).setTotalTimeInForeground(30_000).build()
        shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats)
    }

    /** Scans run on the app's executors: give them real time, then let the main looper deliver */
    private fun waitFor(what: () -> Boolean) = repeat(300) { if (!what()) { Thread.sleep(100); AppRun.idle(1) } }

    @Test
    fun cleanListsTheAppsFromUsageStats_oldestUseFirst() {
        ShadowEnvironment.addExternalDir("emulated/0")
        // The usage access app op, allowed so the stats can be read.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:get_usage_stats", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val now = System.currentTimeMillis()
        install("com.example.chat", now - 10 * 60_000)
        // Three hours ago is older than ten minutes, so game must come before chat.
        install("com.example.game", now - 3 * 3_600_000)

        val main = AppRun.startMain()
        assertTrue(main.findViewById<View>(R.id.btnClean).height > 0)
        main.findViewById<View>(R.id.btnClean).performClick()
        var started: Intent? = null
        // Kept once found, since each nextStartedActivity read consumes the intent.
        waitFor { started = started ?: shadowOf(main).nextStartedActivity; started != null }
        assertNotNull("Clean opens the apps usage detail", started)
        assertEquals(AppsUsageDetailActivity::class.java.name, started!!.component?.className)

        // Total memory stays at 4,000,000,000 bytes; only the available amount moves.
        fun freeRam(bytes: Long) = shadowOf(app.getSystemService(ActivityManager::class.java))
                .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = bytes })
        // 1,000,000,000 bytes free when the list opens: the baseline for the freed amount.
        freeRam(1_000_000_000)
        val detail = Robolectric.buildActivity(AppsUsageDetailActivity::class.java, started).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.list)
        var groups: Map<TrashType.Type, List<String>> = emptyMap()
        waitFor {
            // Maps each group's trash type to the packages of its sub-rows.
            groups = (list.adapter as FlexibleAdapter<*>?)?.currentItems.orEmpty()
                    .filterIsInstance<TrashExpandableItemInfo>()
                    .associate { (it.model as ExpandableItem).trashItem.trashType to it.subItems.map { sub -> (sub.model as InteriorItem).process.appPackage } }
            groups.isNotEmpty()
        }

        // every app with stats, the one unused longest first
        val unused = groups[TrashType.Type.UNUSED_APPS_FORCE_STOP].orEmpty()
        // indexOf gives -1 for a missing app, which fails this range check too; it holds only when
        // both are present and game comes first.
        assertTrue(groups.toString(), unused.indexOf("com.example.game") in 0 until unused.indexOf("com.example.chat"))
        assertTrue("the rows are laid out", list.getChildAt(0).height > 0)
        assertTrue("a group's title beside its controls", list.findViewById<View>(R.id.trashTypeName).width > 0)

        // stopping them tells the memory freed since the list opened
        freeRam(1_500_000_000)
        detail.findViewById<View>(R.id.btnClean).performClick()
        val freed = detail.findViewById<TextView>(R.id.tvFreedMemory)
        waitFor { freed.text.isNotEmpty() }
        // 1,500,000,000 minus 1,000,000,000 is 500,000,000 bytes, shown as 500 MB.
        assertEquals("500 MB freed", freed.text.toString())
    }
}
