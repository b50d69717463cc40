package com.lorrovia.sdk.android.wireguard

import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.common.logD
import com.lorrovia.sdk.android.common.logE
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
     * The change runs asynchronously on the controller's scope, and `state` changes only through
     * onStateChange. When the backend fails, the error is logged, and a tunnel the backend then
     * reports down is passed to onStateChange as DOWN.
     */
    fun changeState(newState: Tunnel.State){
        WireguardGlobalController.coroutineScope.launch {
            try {
                val wireguardBackend: Backend =  WireguardGlobalController.getBackend()
               wireguardBackend.setState(this@WireGuardTunnel, newState, config) ;
            } catch (e: Exception){
                logE("WireguardTunnel changeState to ${newState.name} failed: ${e.message}")
                if (WireguardGlobalController.getState(this@WireGuardTunnel) == Tunnel.State.DOWN)
                    onStateChange(Tunnel.State.DOWN)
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
