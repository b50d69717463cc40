/*
 * Declares the battery optimizer screen's contract: the presenter moves the view between normal,
 * loading and warning states and reports battery level, thermometer image, scan progress and a
 * recommended action, while it receives refresh and clean requests.
 */
package code.ui.main_section_battery_optimizer._self

import code.data.TrueAction
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportApi

interface SectionBatteryOptimizerContract {
    interface View : BaseContract.View {
        fun showNormalState()
        fun showLoadingState()
        fun showWarningState(problems: Int)
        fun showBatteryLevel(batteryLevel: Int)
        fun showThermometer(imageRes: Int)
        fun showRecommendedAction(nextAction: TrueAction)
        fun setRefreshing(show: Boolean)
        fun updateAnalyzingProgress(appName: String, percent: Int)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportApi {
        fun startBatteryAnalyzing()
        fun clickClean()
    }
}
