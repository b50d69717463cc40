// Stand-in for the WireGuard Go backend (com.wireguard.android:tunnel), which needs the native
// wireguard-go library, a device and a remote server. It takes the tunnel's configuration and
// goes through the states a real tunnel reports (UP once the configuration is applied, DOWN when
// stopped) without moving any traffic, so its counters stay at zero.
package com.wireguard.android.backend

import android.content.Context
import com.wireguard.config.Config

class GoBackend(@Suppress("UNUSED_PARAMETER") context: Context) : Backend {
    private val running = LinkedHashMap<String, Config>()

    @Synchronized
    override fun getRunningTunnelNames(): Set<String> = running.keys.toSet()

    @Synchronized
    override fun getState(tunnel: Tunnel): Tunnel.State = Tunnel.State.of(running.containsKey(tunnel.name))

    @Synchronized
    override fun getStatistics(tunnel: Tunnel): Statistics {
        val statistics = Statistics()
        running[tunnel.name]?.peers?.forEach { statistics.add(it.publicKey, 0, 0) }
        return statistics
    }

    /**
     * A fixed string in this stub, where the real backend returns the version of its wireguard-go
     * library.
     */
    override fun getVersion(): String = "stand-in"

    /** UP needs a configuration with an interface and at least one peer, as wireguard-go does. */
    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val wanted = if (state == Tunnel.State.TOGGLE) Tunnel.State.of(!running.containsKey(tunnel.name)) else state
        synchronized(this) {
            if (wanted == Tunnel.State.UP) {
                require(config != null && config.peers.isNotEmpty()) { "Tunnel ${tunnel.name} has no peer to connect to" }
                running[tunnel.name] = config
            } else {
                running.remove(tunnel.name)
            }
        }
        tunnel.onStateChange(wanted)
        return wanted
    }
}
