/*
 * Declares the cooler screen's contract. The presenter refreshes the temperature, looks up the CPU
 * temperature and handles the clean action, while the view shows a temperature with a status
 * string resource as either a pending state or a finished cooling state.
 */
package code.ui.main_section_cleaner.cooler

import androidx.fragment.app.FragmentActivity
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.utils.interfaces.ISupportCustomAnalytics

interface CleanerCoolerContract {
    interface View : BaseContract.View {
        fun showTemperature(temperature: Float, statusMessageRes: Int)
        fun showCoolingResult(temperature: Float, statusMessageRes: Int)
        fun getFragment(): BaseFragment?
        fun getContext(): FragmentActivity?
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun updateTemperature()
        fun findCpuTemp()
        fun onCleanClick()
    }
}
