/*
 * Runs the battery scan for the battery optimizer screen and turns its results into view states.
 * Observers on the scan status and the next-action task are registered against the view's
 * lifecycle in onCreate2. Every onStart launches a fresh scan, and its callbacks choose between
 * warning and normal state.
 */
package code.ui.main_section_battery_optimizer._self

import android.content.Intent

import code.data.TrashType
import code.data.TrueAction
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.PhUtils
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools

class SectionBatteryOptimizerPresenter(
        private val batteryAnalyzingTask: BatteryAnalyzingTask,
        override val api: Api,
        private var findNextAction: FindNextActionTask
) : BasePresenter<SectionBatteryOptimizerContract.View>(), SectionBatteryOptimizerContract.Presenter {
    /**
     * Makes the thermometer image and battery level draw only on the first status after each scan
     * start; startBatteryAnalyzing clears it.
     */
    private var isDataLoaded = false

    override fun onCreate2() {
        super.onCreate2()
        // Observers are only registered if a view is attached when onCreate2 runs, and they are
        // bound to that view's lifecycle owner.
        view?.apply {
            getLifecycleOwner().run {
                batteryAnalyzingTask.statusLiveData.observe(this) { status ->
                    val (scanProgress, processName, foundProblems) = status
                    Tools.logDebug(this@SectionBatteryOptimizerPresenter.TAG, "change statusLiveData: $scanProgress,$processName,$foundProblems")
                    if (!isDataLoaded) {
                        isDataLoaded = true
                        // Found problems count only when the task reports a pending count;
                        // otherwise the icon is chosen as if there were none.
                        val problemCount = if (BatteryAnalyzingTask.hasPendingCount()) {
                            foundProblems
                        } else {
                            0
                        }
                        val batteryLevel = Tools.getBatteryLevel()

                        val imageResource = Tools.getBatteryIconRes(problemCount > 0, batteryLevel)
                        view?.showThermometer(imageResource)

                        view?.showBatteryLevel(batteryLevel)
                    }

                    view?.updateAnalyzingProgress(processName, scanProgress)
                }

                findNextAction.getStatusLiveData().observe(this) {
                    it?.let { action -> handleNextAction(action) }
                }
            }
        }
        findNextAction.execute(TrueAction.Companion.Type.BATTERY_OPTIMIZATION)
    }

    private fun handleNextAction(action: TrueAction) {
        view?.showRecommendedAction(action)
    }

    override fun startBatteryAnalyzing() {
        Tools.logDebug(TAG, "startBatteryAnalyzing()")
        isDataLoaded = false
        view?.setRefreshing(false)
        view?.showLoadingState()

        batteryAnalyzingTask.executeWithCallbacks(
                Pair(false, false),
                ::handleProcesses,
                ::handleAnalysisError
        )
    }

    private fun handleProcesses(processes: List<TrashType>) {
        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.BATTERY_OPTIMIZATION)
        // Only the first returned entry is inspected; an empty list or a null process list gives
        // 0, which leads to the normal state.
        val processCount = processes.firstOrNull()?.processList?.size ?: 0
        if (BatteryAnalyzingTask.hasPendingCount() && processCount > 0)
            view?.showWarningState(processCount)
        else view?.showNormalState()
    }

    private fun handleAnalysisError(error: Throwable) {
        // Обработка ошибки
        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.BATTERY_OPTIMIZATION)
        // On failure the panel is still refreshed and the screen falls back to the normal state,
        // so the loading state does not persist.
        Tools.logError(TAG, "!!ERROR startBatteryAnalyzing()")
        view?.showNormalState()
    }

    override fun clickClean() {
        Tools.logDebug(TAG, "clickClean()")
        PhUtils.logEvent("battery_usage")

        // Nothing happens without an attached activity; otherwise the premium status is refreshed
        // and the system power usage summary is opened.
        view?.baseActivity?.let {
            PhUtils.refreshPremiumStatus()
            it.startActivity(Intent("android.intent.action.POWER_USAGE_SUMMARY"))
        }
    }


    override fun onStart() {
        super.onStart()
        // Every start rescans, so returning from the power usage screen runs the analysis again.
        startBatteryAnalyzing()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
