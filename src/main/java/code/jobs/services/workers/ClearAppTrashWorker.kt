/*
 * A WorkManager worker whose doWork only writes a log line and reports success; the cleaning task
 * passed to its constructor is kept as a field.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class ClearAppTrashWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
    private val clearCacheTask: ClearCacheAppsTask
) : Worker(context, workerParameters) {
    /**
     * Supplies the TAG used by doWork.
     */
    companion object : ITagImpl

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.log(TAG, "doWork")
        return Result.success()
    }
}
