package code.jobs.services.workers

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import code.SuperCleanerApp
import code.utils.managers.LocalNotificationManager.NotificationObject
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

/** The hourly free-space check, built by the app's worker factory, warns below 12 % free storage */
@RunWith(RobolectricTestRunner::class)
class FreeSpaceFollowWorkerTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun runWorker(): ListenableWorker.Result {
        val direct = Executor { it.run() }
        val factory = SuperCleanerApp.appComponent.appWorkerFactory
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
                1, 0, direct, EmptyCoroutineContext, WorkManagerTaskExecutor(direct), factory,
                object : ProgressUpdater {
                    override fun updateProgress(context: Context, id: UUID, data: Data): ListenableFuture<Void> =
                            throw UnsupportedOperationException()
                },
                object : ForegroundUpdater {
                    override fun setForegroundAsync(context: Context, id: UUID, foregroundInfo: ForegroundInfo): ListenableFuture<Void> =
                            throw UnsupportedOperationException()
                })
        val worker = factory.createWorker(app, FreeSpaceFollowWorker::class.java.name, params) as FreeSpaceFollowWorker
        return runBlocking { worker.doWork() }
    }

    @Test
    fun warnsWhenLessThanTwelvePercentIsFree() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 1000 blocks, 100 free: 10 %
        ShadowStatFs.registerStats(Environment.getDataDirectory().path, 1000, 100, 100)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertNotNull(shadowOf(nm).getNotification(NotificationObject.FEW_SPACE.id))
    }

    @Test
    fun staysQuietWithEnoughFreeSpace() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 1000 blocks, 200 free: 20 %
        ShadowStatFs.registerStats(Environment.getDataDirectory().path, 1000, 200, 200)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertNull(shadowOf(nm).getNotification(NotificationObject.FEW_SPACE.id))
    }
}
