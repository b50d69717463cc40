/*
 * Checks free storage in the background and shows a low-space notification when it runs short.
 * schedule() registers a unique hourly job, and WorkManager then calls doWork, which switches to
 * the IO dispatcher and runs checkFreeSpace.
 */
package code.jobs.services.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import code.utils.currentTimeMillis
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FreeSpaceFollowWorker(private val ctx: Context, workerParameters: WorkerParameters) : CoroutineWorker(ctx, workerParameters) {
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO){
            checkFreeSpace()
        }
    }

    companion object Static : ITagImpl {
        fun schedule(ctx: Context){
            Tools.logDebug(TAG, "start")
            val freeSpaceFollowRequest =
                PeriodicWorkRequestBuilder<FreeSpaceFollowWorker>(60L, TimeUnit.MINUTES).setInitialDelay(30L,
                    TimeUnit.SECONDS).build()
            // With KEEP, calling schedule again leaves an existing FREE_SPACE job and its timing
            // untouched instead of restarting the 30-second delay.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("FREE_SPACE", ExistingPeriodicWorkPolicy.KEEP, freeSpaceFollowRequest)
        }
    }

    private fun checkFreeSpace(): Result {
        Tools.logDebug(TAG, "doWork()")
        try {
            val object1 = LocalNotificationManager.NotificationObject.FEW_SPACE
            if (!object1.isEnable()) {
                return Result.success()
            }
            // 86400000 ms is 24 hours, so this check shows at most one low-space notification per
            // day; returning success while skipping still ends the run normally.
            if (currentTimeMillis() < object1.lastTimeShowed + 86400000L) {
                return Result.success()
            }

            // The threshold is 12% of total storage: with 64 000 000 000 bytes total it is 7 680
            // 000 000, so a device with 5 000 000 000 bytes free is notified.
            val availableValue = Tools.getTotalStorageBytes() * 0.12
            val freeSpace = Tools.getFreeStorageBytes()

            if (freeSpace < availableValue) {
                // Total 1 500 000 000. 12% - 180 000 000. current free - 20 000 000
                showNotification(freeSpace)
            }
            return Result.success()
        } catch (throwable: Throwable) {
            Tools.logCrash(TAG, "ERROR!!!, FreeSpaceFollowWorker doWork()", throwable)
            return Result.failure()
        }
    }

    private fun showNotification(fewSpace: Long) {
        Tools.logDebug(TAG, "showNotification($fewSpace)")
        LocalNotificationManager.showFewSpaceNotification(ctx, fewSpace)
    }
}
