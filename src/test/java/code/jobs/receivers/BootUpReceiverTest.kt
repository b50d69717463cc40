package code.jobs.receivers

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import code.SuperCleanerApp
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

/** The boot broadcast hands WorkManager the background-jobs worker, which the app's factory can build */
@RunWith(RobolectricTestRunner::class)
class BootUpReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp

    @Test
    fun bootEnqueuesTheBackgroundJobsWorker_whichTheAppFactoryBuildsAndRuns() {
        BootUpReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ManagerBackgroundJobsWorker").get()
        assertFalse(infos.isEmpty())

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
        // WorkManager's default factory can't build it (it takes the two find tasks), so the app's must
        val worker = factory.createWorker(app, ManagerBackgroundJobsWorker::class.java.name, params) as ManagerBackgroundJobsWorker
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
    }
}
