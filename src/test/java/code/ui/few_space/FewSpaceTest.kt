/*
 * Walks the low-storage path under Robolectric: shared storage and all-files access are granted, a
 * 6,000-byte file is put in a cache folder, the notification is shown, and its content intent
 * opens FewSpaceActivity. The list fills from a scan on background executors, so waitFor polls up
 * to 300 times with real sleeps and looper idles and never fails on its own; the assertion after
 * it does. The second test inflates one trash row directly and checks how it folds six apps into
 * tiles.
 */
package code.ui.few_space

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.os.Process
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.ProcessInfo
import code.data.TrashType
import code.data.items.OfferClearTrashItem
import code.data.items.OfferClearTrashItemInfo
import code.data.items.OfferClearTrashItemView
import code.ui.few_space._self.FewSpaceActivity
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity
import code.utils.Res
import code.utils.managers.LocalNotificationManager
import code.utils.managers.LocalNotificationManager.NotificationObject
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The low-storage notification opens the list of trash kinds found; a kind opens its clean screen */
@RunWith(RobolectricTestRunner::class)
class FewSpaceTest {

    /** Scans run on the app's executors: give them real time, then let the main looper deliver */
    private fun waitFor(what: () -> Boolean) = repeat(300) { if (!what()) { Thread.sleep(100); AppRun.idle(1) } }

    @Test
    fun notificationOpensTheTrashKindsAndACacheRowOpensItsCleanScreen() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("emulated/0")
        // The all-files access app op, allowed so the scan may read the shared storage.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Granted so the notification can be posted and then looked up by its id.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        File(Environment.getExternalStorageDirectory(), "AirBrush/.cache").apply { mkdirs() }
                .resolve("part1.tmp").writeBytes(ByteArray(6_000))

        LocalNotificationManager.showFewSpaceNotification(app, 1_000_000L)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification's content PendingIntent; its saved intent is what a tap would start.
        val opened = shadowOf(shadowOf(nm).getNotification(NotificationObject.FEW_SPACE.id).contentIntent).savedIntent
        val few = Robolectric.buildActivity(FewSpaceActivity::class.java, opened).setup().get()
        val list = few.findViewById<RecyclerView>(R.id.list)
        @Suppress("UNCHECKED_CAST")
        val rows = { (list.adapter as FlexibleAdapter<OfferClearTrashItemInfo>).currentItems }
        // Gives -1 until the scan has produced a CACHE row.
        val cacheRow = { rows().indexOfFirst { it.model?.trashType?.trashType == TrashType.Type.CACHE } }
        waitFor { cacheRow() >= 0 }

        // The row's size is the single 6,000-byte file written above.
        assertEquals(6_000L, rows()[cacheRow()].model!!.size)
        // lay the rows out as a frame would
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        // A height above zero shows the row's file list really got space in the layout.
        assertTrue("the row's files", list.findViewHolderForAdapterPosition(cacheRow())!!.itemView.findViewById<View>(R.id.findingList).height > 0)
        list.findViewHolderForAdapterPosition(cacheRow())!!.itemView.performClick()
        val started = shadowOf(few).nextStartedActivity
        assertEquals(FewSpaceCleanMemoryActivity::class.java.name, started.component?.className)
        // The trash kind travels as the enum name in a string list under TRASH_TYPE.
        assertEquals(arrayListOf("CACHE"), started.getStringArrayListExtra("TRASH_TYPE"))

        val detail = Robolectric.buildActivity(FewSpaceCleanMemoryActivity::class.java, started).setup().get()
        val clean = detail.findViewById<Button>(R.id.btnClean)
        // The button's text gets the size asynchronously, so it is polled before the check.
        waitFor { clean.text.contains(Res.formatFileSize(6_000L)) }
        assertTrue(clean.text.toString(), clean.text.contains(Res.formatFileSize(6_000L)))
        assertTrue(clean.width > 0)
    }

    @Test
    fun aRowOfSixAppsShowsThreeTilesAndACounterOfThree() {
        // Themed with AppTheme so the layout's theme attributes resolve when inflated outside an
        // activity.
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        @Suppress("UNCHECKED_CAST")
        val row = LayoutInflater.from(ctx).inflate(R.layout.view_offer_clear_trash_item, null) as OfferClearTrashItemView<OfferClearTrashItem>
        val apps = (1..6).map { ProcessInfo(appPackage = "com.example.app$it", appName = "App $it") }
        row.model = OfferClearTrashItem(TrashType(TrashType.Type.CACHE, chooseCount = 6, processList = apps), "Cache", 0, size = 6_000L)

        val tiles = row.getAdapter()!!.currentItems
        // Six apps give three app tiles, marked -1, and a fourth tile counting the three not
        // shown.
        assertEquals(listOf(-1, -1, -1, 3), tiles.map { it.model!!.moreFiles })
    }
}
