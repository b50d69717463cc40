/*
 * Loads VPN locations from AtomVpnManager for the picker screen and keeps the shown list sorted by
 * latency. It registers as a VPN state listener in onCreate2 and unregisters in onDestroy; between
 * those two calls, VPN events either re-sort the list or start a load. Results are applied on the
 * UI thread through the view's activity. The locations field keeps the last non-empty result, and
 * every re-sort uses it.
 */
package code.ui.main_section_vpn.chooseServer

import code.data.adapters.chooseVpnServer.ChooseVpnServerInfo
import code.ui.base.BaseContract
import code.ui.base.BasePresenter
import code.utils.managers.vpn.AtomVpnManager
import code.utils.managers.vpn.VpnLocation
import code.utils.managers.vpn.VpnStateListener
import code.utils.tools.Tools

class ChooseVPNServerPresenter : BasePresenter<ChooseVPNServerContract.View>(), BaseContract.Presenter<ChooseVPNServerContract.View>, VpnStateListener {

    /**
     * True while a getLocations call is pending; onVpnReset checks it so that a second load does
     * not start on top of the first.
     */
    private var isLoading: Boolean = false
    private var locations: List<VpnLocation> = emptyList()

    /* ==========================================================================================
    *
    * Abs functions
    *
    * ==========================================================================================*/

    override fun onCreate2() {
        super.onCreate2()
        AtomVpnManager.addListener(this)
        refreshListServers()
    }

    /* ==========================================================================================
    *
    * Functions
    *
    * ==========================================================================================*/

    fun refreshListServers() {
        Tools.logDebug(TAG, "refreshListServers()")
        // A null or empty list triggers a load. When items are already shown, a pull to refresh
        // only stops the spinner and fetches nothing.
        if (view?.getCurrentServers().isNullOrEmpty()) {
            loadServers()
        } else {
            view?.setRefreshing(false)
        }
    }

    private fun loadServers() {
        Tools.logDebug(TAG, "loadServers()")
        isLoading = true
        view?.setRefreshing(true)

        AtomVpnManager.getLocations(onSuccess = { locations ->
            view?.activity()?.runOnUiThread {
                isLoading = false
                // An empty result leaves the previous locations in place, so later latency events
                // still re-sort the old list.
                if (locations.isEmpty()) {
                    view?.showEmpty()
                } else {
                    this.locations = locations
                    updateServers()
                    view?.setRefreshing(false)
                    AtomVpnManager.refreshLatenciesIfStale()
                }
            }
        }, onError = {
            Tools.logError(TAG, "!!ERROR loadServers() ${it?.errorMessage}")
            view?.activity()?.runOnUiThread {
                isLoading = false
                view?.showError()
            }
        })
    }

    override fun onVpnReady() {
        Tools.logDebug(TAG, "onVpnLatenciesUpdated()")
        if (locations.isNotEmpty()) {
            updateServers()
        }
    }

    override fun onVpnReset() {
        Tools.logDebug(TAG, "onVpnNetworkAvailable()")
        if (locations.isEmpty()) {
            if (!isLoading) {
                loadServers()
            }
        }
    }

    private fun updateServers() {
        // Builds a fresh latency ordering from the stored locations on each call and wraps each
        // one in a ChooseVpnServerInfo, so the view always receives the full list.
        view?.updateList(AtomVpnManager.sortByLatency(locations).map { ChooseVpnServerInfo(it) })
    }

    fun onServerChosen(location: VpnLocation) {
        view?.selectedServer(location)
    }

    override fun onDestroy() {
        AtomVpnManager.removeListener(this)
        super.onDestroy()
    }
}
