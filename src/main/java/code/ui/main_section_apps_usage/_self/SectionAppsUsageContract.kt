/*
 * Pairs the apps-usage card's view, which shows a percent string and supplies its fragment, with a
 * presenter that handles clean clicks and rescans.
 */
package code.ui.main_section_apps_usage._self

import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.utils.interfaces.ISupportCustomAnalytics

interface SectionAppsUsageContract {

    interface View : BaseContract.View {
        fun getFragment(): BaseFragment
        fun showPercent(percent: String)
    }

    interface Presenter : BaseContract.Presenter<View>,
            ISupportCustomAnalytics {
        fun onClickClean()
        fun startScanning()
    }
}
