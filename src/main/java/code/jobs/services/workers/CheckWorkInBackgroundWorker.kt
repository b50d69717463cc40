/*
 * A WorkManager worker that performs no check of its own and always finishes successfully,
 * returning output data whose Boolean "result" is true.
 */
package code.jobs.services.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

/*
 * Check work in the background Worker
 */
class CheckWorkInBackgroundWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    override fun doWork(): Result {
        return Result.success(Data.Builder().putBoolean("result", true).build())
    }
}
