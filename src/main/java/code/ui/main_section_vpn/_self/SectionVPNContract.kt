/*
 * Contract between the VPN section screen and its presenter. The view takes location, update time,
 * loading, button and error display, and the presenter drives toggling, data loading and location
 * lookup. Connection states are passed as plain integers, and the view supplies their codes
 * through overridable defaults.
 */
package code.ui.main_section_vpn._self

import androidx.lifecycle.Lifecycle
import code.network.api.LocationInfo
import code.ui.base.BaseActivity
import code.ui.base.BaseContract
import code.utils.managers.vpn.VpnLocation

interface SectionVPNContract {
    interface View : BaseContract.View {

        fun setUpdateTime(time: String?)
        fun setCurrentLocation(showLoading: Boolean = false, currentLocation: LocationInfo? = null, vpnLocation: VpnLocation? = null)
        /**
         * needUpdateLocation defaults to true, so a bare state change also refreshes the location.
         */
        fun changeState(state: Int, needUpdateLocation: Boolean = true)
        fun hideLoading2()
        fun showLoadingDialog(show: Boolean, text: String? = "", callback: (() -> Unit)? = null)
        fun showConnectedToast()
        fun updateBuyPlanButton()

        fun requireActivity2(): BaseActivity?
        fun getStateConnected(): Int = 7
        fun getStateConnecting(): Int = 6
        fun getStateDisconnecting(): Int = 9
        fun getStateFailed(): Int = 8
        fun getStateUpdating(): Int = 10

        fun hideProgress()
        fun setupButtonMain(textId: Int? = null, bgId: Int? = null, selected: Boolean? = null, needBlocking: Boolean? = false)
        fun showConfirmation(onDone: () -> Unit)
        fun showErrorMessage(error: Int?, payload: Any?)
    }
    interface Presenter : BaseContract.Presenter<View> {

        fun attachLifecycle(lifecycle: Lifecycle)

        fun clearData()
        fun isConnected(): Boolean
        fun onVpnToggled()
        /**
         * afterPullToRefresh defaults to true, so a call with no argument is treated as a refresh.
         */
        fun loadData(afterPullToRefresh: Boolean = true)
        fun getCurrentLocation(): VpnLocation?
    }
}
