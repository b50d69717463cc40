/*
 * For each process, this code shows the app's name and icon on a status LiveData, stops the app
 * through AccelerateTools.tryKillApp, and then waits one second. The LiveData lives in the
 * companion, so all CoolingTask instances and their observers share it. sendStatus changes it only
 * when a value is already present, so a CleaningStatus must be set before process runs for any
 * progress to appear. Any Throwable ends the loop early and is logged, and process still returns
 * true.
 */
package code.jobs.task.cooler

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

class CoolingTask(
    mainThread: MainThread,
    executor: Executor,
    private val repository: StoppedAppDBRepository
) : BaseTask<List<ProcessInfo>, Boolean>(mainThread, executor) {

    companion object Static : ITagImpl {
        /**
         * There is one instance per process, and it starts with no value.
         */
        private var statusLiveData : MutableLiveData<Pair<CleaningStatus, Bitmap?>> = MutableLiveData()

        fun getStatusLiveData() : MutableLiveData<Pair<CleaningStatus, Bitmap?>> = statusLiveData
    }

    /**
     * This increments both counters and sets the text on the existing CleaningStatus. It then
     * posts a new Pair carrying this app's icon.
     */
    private fun sendStatus(appName: String, appIcon: Bitmap?) {
        Tools.Static.logD(TAG, "sendStatus($appName, $appIcon)")
        val status2 = statusLiveData.value
        status2?.apply {
            first.cleanedSize++
            first.realCleanedSize++
            first.text = appName
            statusLiveData.postValue(Pair(first, appIcon))
        }
    }

    override fun process(params: List<ProcessInfo>): Boolean {
        Tools.Static.logI(TAG, "process(${params.size})")
        val start = System.currentTimeMillis()
        try {
            val manager = Res.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (i in params.indices) {
                val packageInfo = params[i]

                // The preview is used first. The icon is looked up by package only when the
                // preview is null.
                var packageImage : Bitmap? = packageInfo.preview
                if (packageImage == null) {
                    packageImage = AppTools.getAppIcon(packageInfo.appPackage)

                }
                sendStatus(packageInfo.appName, packageImage)

                AccelerateTools.tryKillApp(repository, manager, packageInfo)

                // Ten items therefore take at least ten seconds.
                Tools.Static.tryWait(1000L)
            }
        } catch (e: Throwable) {
            Tools.Static.logE(TAG, "ERROR!!! cooling()", e)
        }
        // The elapsed time includes the one-second waits.
        Tools.Static.logD(TAG, "Finish time:" + (System.currentTimeMillis() - start))
        return true
    }
}
