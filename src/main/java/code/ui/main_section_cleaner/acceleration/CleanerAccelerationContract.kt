/*
 * Pairs the acceleration screen's view and presenter: the presenter starts scans and handles the
 * clean action, and the view shows loading, the scan result and a percent label.
 */
package code.ui.main_section_cleaner.acceleration

import androidx.fragment.app.FragmentActivity

import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.utils.interfaces.ISupportCustomAnalytics

interface CleanerAccelerationContract {

    interface View : BaseContract.View {
        fun getContext(): FragmentActivity
        fun getFragment(): BaseFragment
        fun showLoading()
        fun showCleanResult(result: Boolean)
        fun setPercent(percent: String)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        fun startScanning()
        fun clickClean()
    }

}
