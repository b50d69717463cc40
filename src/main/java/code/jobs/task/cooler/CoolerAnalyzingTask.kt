/*
 * Runs a cooling scan that makes a random temperature reading and, when that reading counts as
 * hot, gathers a target number of app processes into one COOLING TrashType while posting progress
 * steps. Temperature and app count live in the companion object, so every task instance and any
 * caller of computeTemperature or reset share them. process passes its parameters and LiveData to
 * scanAppsForColling, which calls computeTemperature before isHot. Preferences supplies the last
 * cooling and scan times and stores the temperature and app count.
 */
package code.jobs.task.cooler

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
import kotlin.random.Random

class CoolerAnalyzingTask(
    mainThread: MainThread,
    executor: Executor,
    private val ignoredListAppDBRepository: IgnoredListAppDBRepository
) : BaseTask<Pair<Boolean, Boolean>, List<TrashType>>(mainThread, executor) {
    /**
     * Carries (step, apps found) pairs; the scan uses postValue, which LiveData accepts from a
     * background thread.
     */
    val statusLiveData = MutableLiveData<Pair<Int, Int>>()

    /**
     * params.first selects the quick scan without the paced progress steps, and params.second asks
     * for app icons to be loaded.
     */
    override fun process(params: Pair<Boolean, Boolean>): List<TrashType> {
        return Static.scanAppsForColling(params, ignoredListAppDBRepository, statusLiveData)
    }

    companion object Static : ITagImpl {

        private var temperature: Float = 0f
        /**
         * -1 means no count has been stored yet; the scan then picks a random target instead.
         */
        private var appCount: Int = -1

        fun getTemperature() = temperature
        fun getAppCount() = appCount

        /**
         * Values generated after a refresh (41 to just under 44) pass this check; values from the
         * 35 base (36 to just under 39) never do.
         */
        fun isHot() = getTemperature() >= 40f

        fun setTemperature(value: Float) {
            temperature = value
        }

        fun setAppCount(value: Int) {
            appCount = value
        }

        fun reset() {
            setTemperature(0f)
            setAppCount(-1)
        }

        /**
         * True once more than 1,800,000 ms have passed since the stored last cooling time.
         */
        private fun isRefreshDue(): Boolean {
            // 30 minutes
            return System.currentTimeMillis() > Preferences.getLastCoolingTime() + 1800000L
        }

        fun computeTemperature(isConsiderAppsCount: Boolean = false): Float {
            // With the default false this is always true; with true it also needs a recorded last
            // cooler scan time.
            val considerAppsCount = !isConsiderAppsCount || (Preferences.getLastCoolerScanTime() > 0)
            val isRefreshDue = isRefreshDue()
            // A new reading is made only when none exists or a refresh is due. Example: nextInt
            // gives 2 and nextFloat 0.5, so the reading is 42.5 with the 40 base or 37.5 with the
            // 35 base.
            if (getTemperature() == 0f || isRefreshDue) {
                setTemperature(
                    Random.nextInt(1, 4) + Random.nextFloat() +
                            if (isRefreshDue && considerAppsCount) 40 else 35
                )
                // Only readings made on the 40 base are written to Preferences.
                if (isRefreshDue && considerAppsCount) Preferences.setCoolerTemperature(getTemperature())
            }
            return getTemperature()
        }

        fun scanAppsForColling(
            params: Pair<Boolean, Boolean>,
            ignoredListAppDBRepository: IgnoredListAppDBRepository,
            statusLiveData: MutableLiveData<Pair<Int, Int>>? = null
        ): List<TrashType> {
            val resultList = mutableListOf<TrashType>()
            val startStartTime = System.currentTimeMillis()
            var count = 0
            // Any exception is logged, and whatever was already added to resultList is still
            // returned, possibly with progress stopping before 100.
            runCatching {
                val isQuickScan = params.first
                val needIconLoad = params.second
                computeTemperature()
                if (isHot()) {
                    val ignoredAll = ignoredListAppDBRepository.getAll()

                    val list = mutableListOf<ProcessInfo>()
                    // Reuses the last stored count when positive, else a random target from 16 to
                    // 24 inclusive.
                    val countNeedFind = if (getAppCount() > 0) getAppCount() else (16..24).random()
                    val ignored = mutableListOf<String>()
                    list.addAll(
                        AccelerateTools.getListAppsForForceStop(ignored, ignoredAll.toMutableList(), countNeedFind)
                            .sortedBy { it.appName })
                    // Missing apps are filled in two further passes, first non-system processes
                    // and then system ones, each excluding packages already found or on the
                    // ignored list.
                    if (list.size < countNeedFind) {
                        ignored.addAll(list.map { it.appPackage })
                        ignored.addAll(ignoredAll.map { it.packageName })
                        val app = AppTools.getProcessInfos(
                            requiredAmount = countNeedFind - list.size,
                            withSystem = false,
                            excludedList = ignored
                        )
                        list.addAll(app.sortedBy { it.appName })
                        if (list.size < countNeedFind) {
                            ignored.addAll(app.map { it.appPackage })
                            val app = AppTools.getProcessInfos(
                                requiredAmount = countNeedFind - list.size,
                                withSystem = true,
                                excludedList = ignored
                            )
                            list.addAll(app.sortedBy { it.appName })
                        }
                    }

                    // Only entries without a preview get an icon, so icons from earlier passes are
                    // kept.
                    if (needIconLoad) list.forEach {
                        if (it.preview == null) it.preview = AppTools.getAppIcon(it.appPackage)
                    }

                    setAppCount(list.size)
                    Preferences.setCoolerAppsCount(getAppCount())
                    // When nothing was found, the temperature may be regenerated using the
                    // last-scan-time rule.
                    if (getAppCount() == 0) computeTemperature(true)
                    if (list.size > 0)
                        resultList.add(
                            TrashType(
                                TrashType.Type.COOLING,
                                Res.getString(R.string.title_cooling_list),
                                appCount.toLong(),
                                0,
                                processList = list
                            )
                        )
                    count = list.size
                }

                statusLiveData?.postValue(Pair(1, count))
                // A full scan posts steps 2 to 99 with a 20 ms pause before each, adding roughly
                // two seconds.
                if (!isQuickScan) for (i in 2..99) {
                    Tools.sleep(20L)
                    statusLiveData?.postValue(Pair(i, count))
                }
                statusLiveData?.postValue(Pair(100, count))
            }.onFailure { Tools.logE(TAG, "ERROR!!! CoolerAnalyzingTask.process()", it) }
            Tools.log(TAG, "Finish time:${System.currentTimeMillis() - startStartTime}")
            return resultList
        }
    }
}
