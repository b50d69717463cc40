/*
 * Defines the view and presenter roles for the acceleration section card. The presenter scans,
 * then gives the view a scanning state, a percent text and whether acceleration is needed.
 */
package code.ui.main_section_acceleration._self

import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.utils.interfaces.ISupportCustomAnalytics

interface SectionAccelerationContract {

    interface View : BaseContract.View {
        fun showScanning()
        fun showPercent(percent: String)
        fun showAccelerationState(needAcceleration: Boolean)
        fun getFragment(): BaseFragment
    }

    interface Presenter : BaseContract.Presenter<View>,
            ISupportCustomAnalytics {
        fun startScanning()

        /**
         * Opens the boost screen; its result starts a new scan.
         */
        fun onActionClick()
    }
}
