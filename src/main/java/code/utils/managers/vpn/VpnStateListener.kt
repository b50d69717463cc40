/*
 * Callbacks for VPN events. Every method has an empty default, so implementers override only the
 * ones they need.
 */
package code.utils.managers.vpn

interface VpnStateListener {
    fun onVpnReady() {}
    fun onVpnReset() {}
    fun onSpeedChanged(inSpeed: String, outSpeed: String) {}
    fun onConnectionStateChanged(state: VpnConnectionState) {}
    fun onVpnError2(error: VpnError, code: Int, message: String?) {}
}
