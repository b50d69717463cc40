/*
 * Wraps a VpnLocation as a list item that uses the VPN server row layout.
 */
package code.data.adapters.chooseVpnServer

import code.data.adapters.base.AdapterItem
import code.utils.managers.vpn.VpnLocation

import com.belreren.R

class ChooseVpnServerInfo(model: VpnLocation) : AdapterItem<VpnLocation, ChooseVpnServerView>(model), Comparable<VpnLocation> {

    /**
     * Orders by title; a null model or title compares as equal (0).
     */
    override fun compareTo(other: VpnLocation): Int = this.model?.title?.compareTo(other.title) ?: 0

    override fun getLayoutRes() = R.layout.view_item_choose_vpn_server

}
