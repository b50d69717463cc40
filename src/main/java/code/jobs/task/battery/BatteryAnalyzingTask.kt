/*
 * Builds a list of apps to stop and wraps it in a single battery-optimization TrashType. It can
 * also drive a timed progress stream for the UI. The companion keeps a process-wide pendingCount:
 * refreshPendingCount recomputes it from the last scan time, scan uses it as the number of apps to
 * gather, and scan then overwrites it with the number actually found. The task instance only
 * forwards its parameter pair and its own status LiveData to scan, so scan can also run without a
 * task. refreshPendingCount runs inside scan, so calling resetPendingCount beforehand lets a new
 * random count be drawn.
 */
package code.jobs.task.battery

import androidx.lifecycle.MutableLiveData

import code.data.ProcessInfo
import code.data.TrashType
import code.data.database.app.IgnoredListAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.AccelerateTools
import code.utils.tools.AppTools
import code.utils.tools.Tools

import com.belreren.R

import java.util.concurrent.Executor

import kotlin.math.ceil

class BatteryAnalyzingTask(mainThread: MainThread,
                           executor: Executor,
                           private val ignoredAppRepository: IgnoredListAppDBRepository)
    : BaseTask<Pair<Boolean, Boolean>, List<TrashType>>(mainThread, executor) {

    companion object Static : ITagImpl {

        /**
         * -1 means no count chosen yet, 0 means the last scan is still recent, and a positive
         * value is how many apps the next scan tries to gather; it lives in the companion, so
         * every instance shares it.
         */
        private var pendingCount = -1

        fun refreshPendingCount(): Int {
            // A count exists only when more than 30 minutes have passed since the stored last scan
            // time. In that case an already positive count is kept, and otherwise a random value
            // from 16 to 24 inclusive is drawn; within the window the count becomes 0, which makes
            // scan skip app collection.
            setPendingCount(when {
                // 30 minutes
                System.currentTimeMillis() > Preferences.readLastScanTime() + 1800000L ->
                    if (hasPendingCount()) currentPendingCount() else (16..24).random()
                else -> 0
            })
            return currentPendingCount()
        }

        fun currentPendingCount(): Int {
            return pendingCount
        }

        fun hasPendingCount(): Boolean {
            // Both -1 and 0 count as nothing pending.
            return currentPendingCount() > 0
        }

        fun resetPendingCount() {
            setPendingCount(-1)
        }

        fun setPendingCount(pendingCount: Int) {
            this.pendingCount = pendingCount
        }

        /**
         * params.first keeps only the battery list and skips the progress animation, and
         * params.second loads icons for the collected apps. Any exception is logged and swallowed,
         * and whatever was collected so far is returned.
         */
        fun scan(params: Pair<Boolean, Boolean>,
                 ignoredListAppDBRepository: IgnoredListAppDBRepository,
                 statusLiveData: MutableLiveData<Triple<Int, String, Int>>? = null
                 ): List<TrashType> {
            val progress = 1
            val startTime = System.currentTimeMillis()
            var onlyBattery = false
            var onlyTrash = false
            val trashListResult = mutableListOf<TrashType>()
            val listForForceStop = mutableListOf<ProcessInfo>()
            try {
                val params2 = params
                onlyBattery = params2.first
                onlyTrash = params2.second

                val pendingCount = refreshPendingCount()
                if (pendingCount > 0) {
                    val ignoredList = ignoredListAppDBRepository.getAll().toMutableList()
                    val ignoredListApp = mutableListOf<String>()
                    listForForceStop.addAll(AccelerateTools.getListAppsForForceStop(
                            ignoredListApp, ignoredList, pendingCount))
                    // Fills a shortfall in up to two more passes, calling getProcessInfos with the
                    // third argument false and then true, each time passing the already chosen and
                    // ignored packages in ignoredListApp. Example: with pendingCount 20 and 12
                    // apps from AccelerateTools, the first pass is asked for 8.
                    if (listForForceStop.size < pendingCount) {
                        listForForceStop.forEach {
                            ignoredListApp.add(it.appPackage)
                        }
                        ignoredList.forEach {
                            ignoredListApp.add(it.packageName)
                        }
                        val listTmp = AppTools.getProcessInfos(
                                Res.getPackageManager2(), pendingCount - listForForceStop.size, false,
                                false, ignoredListApp)
                        listForForceStop.addAll(listTmp)
                        if (listForForceStop.size < pendingCount) {
                            // Only listTmp needs adding here, because the earlier picks and the
                            // ignored packages are already in ignoredListApp.
                            listTmp.forEach {
                                ignoredListApp.add(it.appPackage)
                            }
                            listForForceStop.addAll(AppTools.getProcessInfos(Res.getPackageManager2(),
                                    pendingCount - listForForceStop.size,
                                    true, false, ignoredListApp))
                        }
                    }
                    if (onlyTrash) {
                        listForForceStop.forEach {
                            if (it.preview == null) {
                                it.preview = AppTools.getAppIcon(it.appPackage)
                            }
                        }
                    }
                    if (listForForceStop.size > 0) {
                        // Replaces the drawn target with the real count, so a later refresh past
                        // the window keeps this number instead of drawing a new one.
                        setPendingCount(listForForceStop.size)
                        trashListResult.add(
                                TrashType(TrashType.Type.BATTERY_OPTIMIZE,
                                        Res.getStringById(R.string.title_battery_optimization_list), 0,
                                        listForForceStop.size,
                                        processList = listForForceStop))
                    }
                }

                if (!onlyBattery) {
                    // Gathers display names for the progress text: first the names of apps to
                    // stop, then installed app names until the set holds 20. The HashSet collapses
                    // duplicates and does not keep insertion order.
                    val appsListAnalyser = run {
                        val resultList = HashSet<String>()
                        val needOptimize = ArrayList<String>(listForForceStop.size).apply {
                            listForForceStop.forEach {
                                add(it.appName)
                            }
                        }
                        resultList.addAll(needOptimize)
                        if (resultList.size < 20) {
                            Res.getInstalledApps().forEach {
                                val appName = it.packageName
                                resultList.add(AppTools.getAppName(appName, it))
                                if (resultList.size == 20) {
                                    return@run resultList
                                }
                            }
                        }
                        resultList
                    }
                    statusLiveData?.postValue(Triple(progress, "", listForForceStop.size))
                    val count = 98
                    // Spreads the names over 98 steps. With 20 names, ceil(98/20)=5, so the name
                    // changes at i = 5, 10, …, 95 and uses 19 names; an empty set gives 0, and the
                    // text stays blank.
                    val iterationCount = if (appsListAnalyser.isEmpty()) 0
                    else ceil(count / appsListAnalyser.count().toDouble()).toInt()
                    val list = appsListAnalyser.toList()
                    var index = 0
                    var appName = ""
                    // Emits steps 2 through 99 at 25 ms each, about 2.5 seconds, before the final
                    // 100.
                    for (i in (progress + 1) until 100) {
                        Tools.sleep(25)

                        if (iterationCount > 0 && i % iterationCount == 0) {
                            appName = list[index]
                            index++
                        }

                        statusLiveData?.postValue(Triple(i, appName, listForForceStop.size))
                    }
                    Tools.sleep(100)
                } else {
                    statusLiveData?.postValue(Triple(progress, "", listForForceStop.size))
                }

                statusLiveData?.postValue(Triple(100, "", listForForceStop.size))
            } catch (e: Throwable) {
                Tools.logError(TAG, "ERROR!!! scanBatteryOptimizer()", e)
            }
            // Takes the size of the first entry's process list, which is the battery list when one
            // was added, and otherwise stores 0.
            val needToClean = trashListResult.let {
                it.firstOrNull()?.processList?.size ?: 0
            }
            Preferences.writeBatteryScanCount(needToClean)
            Tools.logInfo(TAG, "Finish time:" + (System.currentTimeMillis() - startTime))
            return trashListResult
        }
    }

    /**
     * Carries the progress percent, the app name currently shown and the number of apps found.
     */
    val statusLiveData = MutableLiveData<Triple<Int, String, Int>>()

    override fun process(params: Pair<Boolean, Boolean>): List<TrashType> {
        return scan(params, ignoredAppRepository, statusLiveData)
    }

}
