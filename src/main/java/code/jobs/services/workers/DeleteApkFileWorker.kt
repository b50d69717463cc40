/*
 * A WorkManager worker that logs each run and then returns failure, so WorkManager marks the work
 * as failed without retrying it.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import code.utils.tools.Tools

class DeleteApkFileWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    companion object {
        /**
         * The log tag is the class's simple name.
         */
        private val TAG = DeleteApkFileWorker::class.java.simpleName
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Tools.log(TAG, "doWork")
        return Result.failure()
    }
}
