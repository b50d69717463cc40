/*
 * Checks the hourly free-space worker in two tests that differ only in the free blocks
 * ShadowStatFs reports for the data directory. The shared check() helper waits for start-up to
 * plan the periodic FREE_SPACE work and confirms its one-hour interval. It then runs a one-time
 * request of the same worker class, because the periodic run is timed by WorkManager's clock. The
 * tests then expect the warning at 10 % free and none at 20 %.
 */
package code.jobs.services.workers

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import code.AppRun
import code.SuperCleanerApp
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.util.concurrent.TimeUnit

/**
 * The free-space check, which the app's start schedules hourly, runs through WorkManager with the
 * app's worker factory and warns below 12 % free storage
 */
@RunWith(RobolectricTestRunner::class)
class FreeSpaceFollowWorkerTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The hourly check is planned once the app has started; WorkManager runs a check now (its clock is not the test's). */
    private fun check(): WorkInfo.State {
        // Posting needs this grant; without it the warning test could fail even with the check
        // working.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppRun.idle(0)
        val wm = WorkManager.getInstance(app)
        // Up to 100 polls of 50 ms, about 5 s, for start-up to enqueue the periodic work. single()
        // below then fails if it never came.
        repeat(100) { if (wm.getWorkInfosForUniqueWork("FREE_SPACE").get().isEmpty()) Thread.sleep(50) }
        // One hour is 3,600,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(1), wm.getWorkInfosForUniqueWork("FREE_SPACE").get().single().periodicityInfo!!.repeatIntervalMillis)

        // A one-time run of the same worker class, which goes through the app's worker factory
        // just as the periodic one does.
        val request = OneTimeWorkRequest.from(FreeSpaceFollowWorker::class.java)
        wm.enqueue(request)
        // Up to about 20 s until the run reaches a finished state.
        repeat(400) { if (wm.getWorkInfoById(request.id).get()?.state?.isFinished != true) { Thread.sleep(50); AppRun.idle(0) } }
        // The run exists since it was just enqueued; a failed run still returns its FAILED state
        // for the test to check.
        return wm.getWorkInfoById(request.id).get()!!.state
    }

    @Test
    fun warnsWhenLessThanTwelvePercentIsFree() {
        // 1000 blocks, 100 free: 10 %
        ShadowStatFs.registerStats(Environment.getDataDirectory().path, 1000, 100, 100)
        // 10 % is below the 12 % limit (120 of 1000 blocks).
        assertEquals(WorkInfo.State.SUCCEEDED, check())
        assertNotNull(shadowOf(nm).getNotification(NotificationObject.FEW_SPACE.id))
    }

    @Test
    fun staysQuietWithEnoughFreeSpace() {
        // 1000 blocks, 200 free: 20 %
        ShadowStatFs.registerStats(Environment.getDataDirectory().path, 1000, 200, 200)
        // 20 % is above the 12 % limit, so the run succeeds without a warning.
        assertEquals(WorkInfo.State.SUCCEEDED, check())
        assertNull(shadowOf(nm).getNotification(NotificationObject.FEW_SPACE.id))
    }
}
