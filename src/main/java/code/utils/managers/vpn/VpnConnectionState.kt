/*
 * Lists the tunnel's states, with checks for three of them; PAUSED and DISCONNECTING match none of
 * the checks.
 */
package code.utils.managers.vpn

enum class VpnConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    PAUSED,
    ;

    val isConnected
        get() = this == CONNECTED

    val isConnecting
        get() = this == CONNECTING

    val isDisconnected
        get() = this == DISCONNECTED
}
