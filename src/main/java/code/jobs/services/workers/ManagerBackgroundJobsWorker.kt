/*
 * Schedules and tears down background jobs: the companion's start enqueues this worker as unique
 * one-time work, cancel stops a RAM acceleration notification broadcast, and doWork itself only
 * logs and succeeds. The constructor takes two task objects besides the context and parameters, so
 * WorkManager's default factory cannot build this worker and a custom factory must supply them.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.jobs.receivers.AccelerationRamNotificationReceiver
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.FindTrashTask
import code.utils.consts.BroadcastRequestName
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class ManagerBackgroundJobsWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
    private val findTrashTask: FindTrashTask,
    private val findAccelerationCapabilityTask: FindAccelerationTask
) : Worker(context, workerParameters) {
    companion object : ITagImpl {
        fun start(ctx: Context) {
            Tools.logInfo(TAG, "start()")
            // With KEEP, a call made while work of this unique name is still pending or running is
            // ignored instead of replacing that work.
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                "ManagerBackgroundJobsWorker", ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(ManagerBackgroundJobsWorker::class.java).addTag(TAG).build()
            )
        }

        fun cancel(ctx: Context) {
            Tools.logInfo(TAG, "cancel()")
            // Any Throwable from cancelling is caught and logged here instead of reaching the
            // caller.
            try {
                Tools.cancelBroadcast(
                    ctx,
                    BroadcastRequestName.BROADCAST_ACCELERATION_RAM_NOTIFICATION_RECEIVER.getName(),
                    AccelerationRamNotificationReceiver::class.java,
                    3
                )
            } catch (e: Throwable) {
                Tools.logError(TAG, "ERROR!!! cancel()", e)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.log(TAG, "doWork()")
        return Result.success()
    }
}
