/*
 * Stops each given app in turn and reports progress through a LiveData held in the companion, so
 * screens can observe it without a task reference. For every app it posts the name and icon, asks
 * AccelerateTools to kill it, then waits one second; an exception ends the loop, yet the task
 * still returns true.
 */
package code.jobs.task.battery

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.database.app.StoppedAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.AccelerateTools
import code.utils.tools.AppTools
import code.utils.tools.Tools

import java.util.concurrent.Executor

class BatteryOptimizationTask(mainThread: MainThread,
                              executor: Executor,
                              private val stoppedAppRepository: StoppedAppDBRepository)
    : BaseTask<List<ProcessInfo>, Boolean>(mainThread, executor) {

    companion object Static : ITagImpl {
        /**
         * Must already hold a value, because sendStatus only updates an existing pair; with no
         * value set, nothing is posted.
         */
        private var statusLiveData = MutableLiveData<Pair<CleaningStatus, Bitmap?>>()
        fun getStatusLiveData() = statusLiveData
    }

    private fun sendStatus(appName: String, appIcon: Bitmap?) {
        Tools.logInfo(TAG, "sendStatus($appName, $appIcon)")

        // Each app adds 1 to both counters, so here they count apps, not bytes; the same
        // CleaningStatus object is mutated and reposted with the new icon.
        statusLiveData.value?.run {
            ++first.cleanedSize
            ++first.realCleanedSize
            first.text = appName
            statusLiveData.postValue(Pair(first, appIcon))
        }
    }

    override fun process(params: List<ProcessInfo>): Boolean {
        Tools.logVerbose(TAG, "process(${params.size})")
        val startTime = System.currentTimeMillis()
        try {
            val activityManager = Res.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            params.forEach { processInfo ->
                val appIcon: Bitmap? = processInfo.preview ?: AppTools.getAppIcon(processInfo.appPackage)
                sendStatus(processInfo.appName, appIcon)
                AccelerateTools.tryKillApp(stoppedAppRepository, activityManager, processInfo)

                Tools.sleep(1000)
            }
        } catch (e: Throwable) {
            Tools.logError(TAG, "ERROR!!! batteryOptimization()", e)
        }

        Tools.logInfo(TAG, "Finish time:" + (System.currentTimeMillis() - startTime))
        return true
    }
}
