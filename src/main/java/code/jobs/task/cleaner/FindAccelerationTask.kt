/*
 * Scans for acceleration candidates: running processes, plus up to three force-stop groups (last,
 * never used, unused apps), each switched on only when its preference mode equals 1. process and
 * findAcceleration both end in the companion's scanAcceleration, passing the task's own status
 * LiveData; other callers can run the scan with no status holder. Stopped and ignored package
 * lists are loaded once and shared by every group, and each non-null group becomes one entry in
 * the result. The total process count across groups is saved to Preferences, even after a failure.
 */
package code.jobs.task.cleaner

import androidx.lifecycle.MutableLiveData

import code.data.TrashType
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.AccelerateTools
import code.utils.tools.Tools

import com.belreren.R

import java.util.concurrent.Executor

class FindAccelerationTask(
        mainThread: MainThread,
        executor: Executor,
        private val stoppedAppRepository: StoppedAppDBRepository,
        private val ignoredListRepository: IgnoredListAppDBRepository
) : BaseTask<Boolean, List<TrashType>>(mainThread, executor) {
    /**
     * Status text is posted with postValue, which is safe to call from the executor thread that
     * runs process.
     */
    private val statusLiveData = MutableLiveData<String>()

    override fun process(params: Boolean): List<TrashType> {
        return findAcceleration(params)
    }

    fun findAcceleration(needPreview: Boolean): List<TrashType> {
        return scanAcceleration(needPreview, stoppedAppRepository, ignoredListRepository, statusLiveData)
    }

    companion object Static : ITagImpl {

        /**
         * When statusLiveData is null, the scan runs without posting any progress text.
         */
        fun scanAcceleration(
                needPreview: Boolean,
                stoppedAppDBRepository: StoppedAppDBRepository,
                ignoredListAppDBRepository: IgnoredListAppDBRepository,
                statusLiveData: MutableLiveData<String>? = null
        ): List<TrashType> {
            val mutableListOf = mutableListOf<TrashType>()

            val time: Long = System.currentTimeMillis()
            var size = 0
            try {
                // Only package names of stopped apps are kept; the same list feeds both the
                // active-process scan and the force-stop candidate list.
                val stoppedAppDBList = stoppedAppDBRepository
                        .getAllActualStoppedApps()
                        .map { it.packageName }

                val ignoredPackages = ignoredListAppDBRepository.getAll().toMutableList()

                statusLiveData?.postValue(Res.getString(R.string.text_scanning_acceleration_running_process))
                AccelerateTools.getListActiveProcesses(stoppedAppDBList, ignoredPackages, needPreview)?.let {
                    mutableListOf.add(it)
                }

                Tools.logInfo(TAG, "Finish 1:" + (System.currentTimeMillis() - time))

                // Computed once and reused by all three force-stop groups below; it is fetched
                // even when every mode is off.
                val listApps = AccelerateTools.getListAppsForForceStop(stoppedAppDBList, ignoredPackages)
                if (Preferences.getForceStopLastAppsMode() == 1) {
                    statusLiveData?.postValue(Res.getString(R.string.text_scanning_acceleration_force_stop_last))
                    AccelerateTools.getListLastAppsForForceStop(listApps, needPreview)?.let {
                        mutableListOf.add(it)
                    }
                    Tools.logInfo(TAG, "Finish 2:" + (System.currentTimeMillis() - time))
                }

                if (Preferences.getForceStopNeverUsedAppsMode() == 1) {
                    statusLiveData?.postValue(Res.getString(R.string.text_scanning_acceleration_force_stop_never_used))
                    AccelerateTools.getListNeverUsedAppsForForceStop(listApps, needPreview)?.let {
                        mutableListOf.add(it)
                    }
                    Tools.logInfo(TAG, "Finish 3:" + (System.currentTimeMillis() - time))
                }

                if (Preferences.getForceStopUnusedAppsMode() == 1) {
                    statusLiveData?.postValue(Res.getString(R.string.text_scanning_acceleration_force_stop_unused))
                    AccelerateTools.getListUnusedAppsForForceStop(listApps, needPreview)?.let {
                        mutableListOf.add(it)
                    }
                    Tools.logInfo(TAG, "Finish 4:" + (System.currentTimeMillis() - time))
                }
            } catch (throwable: Throwable) {
                Tools.logErrorWithThrowable(TAG, "ERROR!!! scanAcceleration()", throwable)
            }
            // Sums processList sizes over the collected groups, e.g. groups of 3 and 5 processes
            // store 8; an empty result stores 0.
            mutableListOf.forEach { size += it.processList.size }
            Preferences.setAccelerationProcessCount(size)

            Tools.logInfo(TAG, "Finish time:" + (System.currentTimeMillis() - time))

            return mutableListOf
        }

    }
}
