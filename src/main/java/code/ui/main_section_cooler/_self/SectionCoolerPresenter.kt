/*
 * Runs the cooler analysis each time the screen starts and cancels it when the screen stops.
 * Results arrive two ways: the task's callbacks drive `updateUi`, and `statusLiveData` (observed
 * from `onCreate2`) drives the progress value and a one-time cooling-enabled decision. The
 * `resultShown` flag, which `startCoolerAnalyzing` resets, ties the two together.
 */
package code.ui.main_section_cooler._self

import code.jobs.task.cooler.CoolerAnalyzingTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools

/**
 * Presenter for "Section cooler" screen.
 *
 */
class SectionCoolerPresenter
constructor(private val coolerAnalyzingTask: CoolerAnalyzingTask,
            override val api: Api) : BasePresenter<SectionCoolerContract.View>(), SectionCoolerContract.Presenter {


    // True once the first status emission of the current run has set the cooling button, so later
    // emissions only update progress.
    private var resultShown = false


    private fun updateUi(listSize: Int = 0) {
        CoolerAnalyzingTask.computeTemperature(true)
        // refresh the control panel notification for cooling
        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.COOLING)
        view?.showTemperature(CoolerAnalyzingTask.getTemperature())
        // Items appear only when the device is hot and at least one process was found; for
        // example, hot with a count of 0 shows the empty state.
        if (CoolerAnalyzingTask.isHot() && listSize > 0) {
            view?.showItems()
        } else {
            view?.showEmptyState()
        }
    }

    /**
     * Presenter's lifecycle method.
     */
    override fun onCreate2() {
        super.onCreate2()
        view?.getLifecycleOwner()?.let {
            coolerAnalyzingTask.statusLiveData.observe(it) { progress ->
                if (!resultShown) {
                    resultShown = true
                    view?.setCoolingEnabled(CoolerAnalyzingTask.isHot() && progress.second > 0)
                }
                view?.setProgress(progress.first.toInt())
            }
        }
    }

    override fun changeScale(animate: Boolean) {
        // Flips the stored scale and redraws the existing temperature reading without recomputing
        // it.
        Preferences.setUseCelsiusScaleTemperatureCpu(!Preferences.getUseCelsiusScaleTemperatureCpu())
        view?.showTemperature(CoolerAnalyzingTask.getTemperature())
    }

    override fun retry() {
        startCoolerAnalyzing()
    }

    /**
     * Start analyzing of apps for the cooling.
     */
    fun startCoolerAnalyzing() {
        Tools.Static.log(TAG, "startCoolerAnalyzing()")

        resultShown = false

        view?.showProgressBar(false)
        view?.showAnalyzing()
        coolerAnalyzingTask.executeWithCallbacks(
                Pair(false, false),
                { it -> updateUi(it.firstOrNull()?.processList?.count() ?: 0) },
                { updateUi() })
    }

    /**
     * Presenter's lifecycle method.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        startCoolerAnalyzing()
    }

    override fun onStop() {
        super.onStop()
        // `onStart` starts a fresh analysis, so each return to the screen runs it again.
        coolerAnalyzingTask.cancel()
    }
}
