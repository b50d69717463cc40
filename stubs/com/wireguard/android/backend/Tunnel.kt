// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel), whose backend needs a
// device: the tunnel interface the SDK's WireGuardTunnel implements.
package com.wireguard.android.backend

interface Tunnel {
    val name: String

    fun onStateChange(newState: State)

    enum class State {
        DOWN,
        TOGGLE,
        UP,
        HANDSHAKE_FAILED;

        companion object {
            @JvmStatic
            fun of(running: Boolean): State = if (running) UP else DOWN
        }
    }
}
