/*
 * Stops the apps behind a list of processes, records each package in the stopped-apps repository
 * and reports progress through the shared acceleration status LiveData. process logs the count and
 * hands the pair to killProcesses. For each item, killProcesses saves a StoppedAppDB row, shows
 * the item's name, tries several stop methods, counts the item as cleaned and can pause. The
 * result is 0L.
 */
package code.jobs.task.cleaner

import android.app.ActivityManager
import android.content.Context
import code.data.ProcessInfo
import code.data.database.app.StoppedAppDB
import code.data.database.app.StoppedAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.AccelerateTools
import code.utils.tools.Tools
import java.util.concurrent.Executor

class KillRunningProcessesTask(
    mainThread: MainThread,
    executor: Executor,
    private val repository: StoppedAppDBRepository
) : BaseTask<Pair<List<ProcessInfo>, Boolean>, Long>(mainThread, executor) {

    /**
     * The first element holds the items to stop. The second element chooses whether to pause 500
     * ms after each item.
     */
    private fun killProcesses(itemsForKillAndDelay: Pair<List<ProcessInfo>, Boolean>): Long {
        val manager = Res.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        itemsForKillAndDelay.first.forEach {
            // The package is saved before any stop attempt, so it is recorded even when every
            // attempt then fails.
            repository.insert(
                StoppedAppDB(
                    packageName = it.appPackage
                )
            )
            // The fallback to appName is used only when name is empty.
            updateStatusText(
                if (it.name.isEmpty()) {
                    it.appName
                } else {
                    it.name
                }
            )

            // Several ways of stopping the app are tried in turn, failures are ignored
            runCatching {
                // The method is reached through reflection, and runCatching swallows any
                // missing-method or permission failure.
                Class.forName("android.app.ActivityManager")
                    .getMethod("forceStopPackage", String::class.java)
                    .invoke(manager, it.appPackage)
            }

            // Entries built from usage statistics have pid 0, which would signal this app's own
            // process group: only a real pid reaches the pid-based kills, as in tryKillApp.
            if (it.pid > 1000) runCatching {
                android.os.Process.killProcess(it.pid)
            }

            runCatching {
                // The shell kill is skipped when isShellKillUnavailable returns true or the pid is
                // not above 1000.
                if (!Tools.Static.isShellKillUnavailable() && it.pid > 1000) {
                    Runtime.getRuntime().exec("kill -9 " + it.pid)
                }
            }

            runCatching {
                // This attempt uses only the package name, so it runs even for entries whose pid
                // is 0.
                Runtime.getRuntime().exec("am force-stop " + it.appPackage)
            }

            if (it.pid > 1000) runCatching {
                android.os.Process.sendSignal(it.pid, 9)
            }
            // Each item counts once whether or not any attempt worked, so three items raise
            // cleanedSize and realCleanedSize by 3.
            addCleanedSize(1)
            if (itemsForKillAndDelay.second) {
                Tools.Static.tryWait(500L)
            }
        }

        return 0L
    }

    /**
     * This changes the current status object in place and posts it back. When the LiveData holds
     * null, nothing happens.
     */
    private fun addCleanedSize(size: Long) {
        val status2 = AccelerateTools.getAccelerationStatusData().value
        status2?.apply {
            cleanedSize += size
            realCleanedSize += size
            AccelerateTools.getAccelerationStatusData().postValue(status2)
        }
    }

    /**
     * This follows the same in-place update and postValue pattern as addCleanedSize, and does
     * nothing on a null value.
     */
    private fun updateStatusText(text: String) {
        val status2 = AccelerateTools.getAccelerationStatusData().value
        status2?.apply {
            this.text = text
            AccelerateTools.getAccelerationStatusData().postValue(status2)
        }
    }

    override fun process(params: Pair<List<ProcessInfo>, Boolean>): Long {
        Tools.Static.logI(TAG, "process(${params.first.size})")
        return killProcesses(params)
    }
}
