package com.lorrovia.sdk.android.wireguard

import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.common.logD
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import kotlinx.coroutines.launch

class WireGuardTunnel (
    override var name: String,
    val config: Config,
    var state: Tunnel.State,
    var wireGuardStateChangeListener: WireguardStateChangeListener?
) : Tunnel {
    /**
     * The change runs asynchronously on the controller's scope. Exceptions are swallowed, and
     * `state` changes only when the backend calls onStateChange.
     */
    fun changeState(newState: Tunnel.State){
        WireguardGlobalController.coroutineScope.launch {
            try {
                val wireguardBackend: Backend =  WireguardGlobalController.getBackend()
               wireguardBackend.setState(this@WireGuardTunnel, newState, config) ;
            } catch (ignored: Exception){
            }
        }
    }

    /**
     * `state` is recorded before the listener is notified. The listener is called only while
     * AtomManager has an instance, so later callbacks just update `state`.
     */
    override fun onStateChange(state: Tunnel.State) {
        logD("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        logD("WireguardTunnel onStateChange: "+ state.name)
        logD("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        this.state = state
        if(AtomManager.getInstance() != null) {
            wireGuardStateChangeListener?.onWireGuardStateChanged(state);
        }
    }
}
