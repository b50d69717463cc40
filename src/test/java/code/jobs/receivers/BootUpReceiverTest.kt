/*
 * Checks that one ACTION_BOOT_COMPLETED broadcast drives two effects. It prepares a 3,000-byte
 * trash file and turns the smart panel on only after the app's own start has settled. It then
 * polls WorkManager and the stored cache size until the background-jobs worker has finished and
 * the rescan has recorded the file. Finally it checks that the panel notification was posted.
 */
package code.jobs.receivers

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Process
import androidx.work.WorkInfo
import androidx.work.WorkManager
import code.AppRun
import code.SuperCleanerApp
import code.utils.Preferences
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The boot broadcast reaches both boot receivers: the background-jobs worker (which only the app's
 * factory can build) runs through WorkManager, and the smart panel is posted again and its refresh
 * worker rescans the trash it shows
 */
@RunWith(RobolectricTestRunner::class)
class BootUpReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp

    /**
     * The state of the first run under the unique work name, or null while nothing has been
     * enqueued.
     */
    private fun state(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().firstOrNull()?.state

    /**
     * Polls up to 400 times, sleeping 50 ms and idling the app after each miss, so about 20 s at
     * most. It never fails by itself; the assertions that follow report a timeout.
     */
    private fun waitFor(what: () -> Boolean) = repeat(400) { if (!what()) { Thread.sleep(50); AppRun.idle(0) } }

    @Test
    fun bootRunsTheBackgroundJobs_andRefreshesTheSmartPanel() {
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // 3,000 bytes in a hidden cache folder; the rescan must count exactly these bytes.
        File(Environment.getExternalStorageDirectory(), "SHAREit/.caches").apply { mkdirs() }.resolve("part1.tmp").writeBytes(ByteArray(3_000))
        // the app has started with the panel off; the user has turned it on since
        AppRun.idle(0)
        // Set after the idle, so start-up has already run with the panel off and only the boot
        // path can post it.
        NotificationObject.SMART_PANEL.setEnable(true)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Both conditions are awaited because the worker's end and the cache-size update may come
        // in either order.
        waitFor { state("ManagerBackgroundJobsWorker")?.isFinished == true && Preferences.getMemorySizeClearVisibleCache() == 3_000L }

        assertEquals(WorkInfo.State.SUCCEEDED, state("ManagerBackgroundJobsWorker"))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(shadowOf(nm).getNotification(NotificationObject.SMART_PANEL.id))
        // The refreshed total equals the single trash file, so nothing else on the fake storage
        // was counted.
        assertEquals(3_000L, Preferences.getMemorySizeClearVisibleCache())
    }
}
