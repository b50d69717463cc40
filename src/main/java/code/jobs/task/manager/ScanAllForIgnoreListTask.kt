/*
 * Chains the static scans of FindAccelerationTask, CoolerAnalyzingTask and BatteryAnalyzingTask on
 * BaseTask's executor; only the acceleration scan also receives the stopped apps repository.
 */
package code.jobs.task.manager

import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cooler.CoolerAnalyzingTask

import java.util.concurrent.Executor

/**
 * After the ignore list changed: scans again for apps to stop (boost, cooler, battery), so the
 * counts the smart panel shows leave the ignored apps out.
 */
class ScanAllForIgnoreListTask(mainThread: MainThread,
                               executor: Executor,
                               private val ignoredListAppDBRepository: IgnoredListAppDBRepository,
                               private val stoppedAppDBRepository: StoppedAppDBRepository) : BaseTask<Int, Boolean>(mainThread, executor) {

    /**
     * Returns true whenever all three scans return; an exception in one scan leaves the scans
     * after it unrun and propagates out of process.
     */
    override fun process(params: Int): Boolean {
        FindAccelerationTask.scanAcceleration(false, stoppedAppDBRepository, ignoredListAppDBRepository)
        CoolerAnalyzingTask.scanAppsForColling(Pair(true, false), ignoredListAppDBRepository)
        BatteryAnalyzingTask.scan(Pair(true, false), ignoredListAppDBRepository)
        return true
    }
}
