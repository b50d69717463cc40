// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): the backend interface.
package com.wireguard.android.backend

import com.wireguard.config.Config

interface Backend {
    fun getRunningTunnelNames(): Set<String>

    fun getState(tunnel: Tunnel): Tunnel.State

    fun getStatistics(tunnel: Tunnel): Statistics

    fun getVersion(): String

    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State
}
