/*
 * Defines what the presenter may call on the server-picker screen: list rendering, the refresh
 * spinner, empty and error states, returning the chosen location, and reading back the items
 * already shown.
 */
package code.ui.main_section_vpn.chooseServer

import androidx.appcompat.app.AppCompatActivity
import code.data.adapters.chooseVpnServer.ChooseVpnServerInfo
import code.ui.base.BaseContract
import code.utils.managers.vpn.VpnLocation
import eu.davidea.flexibleadapter.items.IFlexible

interface ChooseVPNServerContract {
    interface View : BaseContract.View {
        fun getCurrentServers(): List<ChooseVpnServerInfo>?
        fun selectedServer(it: VpnLocation)
        fun activity(): AppCompatActivity
        fun showError()
        fun showEmpty()
        fun updateList(listItems: List<IFlexible<*>>)
        fun setRefreshing(show: Boolean)
    }
}
