/*
 * Installs recently used apps through BoostTest's helpers, opens the boost screen and reaches the
 * ignore list through its menu. Taps on list rows add or remove entries in the app database, which
 * the test reads through BoostTest.db. The list's result is then handed back to the boost screen,
 * which must leave the ignored app out. The second test rotates the boost screen while an app's
 * actions sheet is open. Work runs off the main thread, so each check waits with
 * BoostTest.waitFor.
 */
package code.ui.ignored_apps_list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.adapters.ignoredAppsList.IgnoredAppsListItem
import code.data.adapters.ignoredAppsList.IgnoredAppsListView
import code.data.items.InteriorProcessItemView
import code.ui.dialogs.IgnoreAppsActionBottomSheetDialog
import code.ui.main_section_acceleration.BoostTest
import code.ui.main_section_acceleration.BoostTest.Companion.db
import code.ui.main_section_acceleration.BoostTest.Companion.listed
import code.ui.main_section_acceleration.BoostTest.Companion.waitFor
import code.utils.Preferences
import com.belreren.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ignore list, opened from the boost screen's menu, adds and removes apps; the boost leaves them out */
@RunWith(RobolectricTestRunner::class)
class IgnoredAppsListTest {

    /**
     * The servers start once before all tests of the class and stop once after them.
     */
    companion object {
        @BeforeClass @JvmStatic fun servers() = AppRun.startServers()
        @AfterClass @JvmStatic fun stopServers() = AppRun.stopServers()
    }

    /**
     * Lays the RecyclerView out 20000 px tall so it binds a child for every row, then returns the
     * row bound to pkg. first() throws NoSuchElementException while that row is not bound yet; the
     * runCatching in the first test turns that into a retry.
     */
    private fun row(list: IgnoredAppsListActivity, pkg: String): View {
        val recycler = list.findViewById<RecyclerView>(R.id.list)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { (it as? IgnoredAppsListView)?.model?.packageName == pkg }
    }

    @Test
    fun addsAndRemovesApps_andTheBoostHonoursThem() {
        BoostTest.install("com.example.game", "com.example.video", "com.example.bank")
        // all used lately: the boost lists them as running apps, and the ignore list still offers them
        BoostTest.usedLately("com.example.game", "com.example.video", "com.example.bank")
        Preferences.setSettingsAccessibilityLast(0)
        Preferences.setForceStopNeverUsed(0)
        Preferences.setForceStopUnused(0)
        val boost = BoostTest.openBoost().get()
        waitFor { listed(boost).size == 3 }

        // nextStartedActivityForResult removes what it returns, so this loop drains every queued
        // start. That leaves the menu's start as the next one read.
        while (shadowOf(boost).nextStartedActivityForResult != null) { /* the PiP window */ }
        shadowOf(boost).clickMenuItem(R.id.action_open_ignored_apps)
        val opened = shadowOf(boost).nextStartedActivityForResult
        val list = Robolectric.buildActivity(IgnoredAppsListActivity::class.java, opened.intent).setup().get()
        waitFor { runCatching { row(list, "com.example.bank") }.isSuccess }

        assertTrue(row(list, "com.example.bank").findViewById<View>(R.id.selectedApp).width > 0)
        row(list, "com.example.bank").performClick()
        row(list, "com.example.game").performClick()
        // Tapping bank and game puts both in the table; tapping game again removes it, so only
        // bank stays.
        waitFor { db { it.ignoredListAppDBDao().getAll() }.size == 2 }
        row(list, "com.example.game").performClick()
        waitFor { db { it.ignoredListAppDBDao().getAll() }.size == 1 }
        assertEquals(listOf("com.example.bank"), db { it.ignoredListAppDBDao().getAll() }.map { it.packageName })

        AppRun.idle(1)
        list.finish()
        // Hands the list's result code and intent to the boost screen as its activity result. The
        // screen then reloads without bank: 3 apps minus 1 ignored leaves game and video.
        shadowOf(boost).receiveResult(opened.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        waitFor { listed(boost).size == 2 }
        assertEquals(listOf("com.example.game", "com.example.video"), listed(boost).sorted())
    }

    /**
     * A depth-first search of the view tree for the first app row; returns null when there is
     * none.
     */
    private fun appRow(view: View): InteriorProcessItemView? = view as? InteriorProcessItemView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { appRow(group.getChildAt(it)) } }

    @Test
    fun appActionsSheetOutlivesARotation() {
        BoostTest.install("com.example.game", "com.example.video")
        BoostTest.usedLately("com.example.game", "com.example.video")
        Preferences.setSettingsAccessibilityLast(0)
        Preferences.setForceStopNeverUsed(0)
        Preferences.setForceStopUnused(0)
        val controller = BoostTest.openBoost()
        val boost = controller.get()
        waitFor { listed(boost).size == 2 }
        val recycler = boost.findViewById<RecyclerView>(R.id.list)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)

        // tapping an app opens its actions sheet; the phone is then turned
        appRow(recycler)!!.performClick()
        AppRun.idle(1)
        assertNotNull(boost.supportFragmentManager.findFragmentByTag(IgnoreAppsActionBottomSheetDialog.getTagName()))
        // recreate() returns the controller, and its get() returns the new activity.
        val turned = controller.recreate().get()
        AppRun.idle(1)
        // the sheet came back with no app to act on, so it closes
        assertNull(turned.supportFragmentManager.findFragmentByTag(IgnoreAppsActionBottomSheetDialog.getTagName()))
    }
}
