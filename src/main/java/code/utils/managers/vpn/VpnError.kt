/*
 * Kinds of VPN failure passed to VpnStateListener.onVpnError2.
 */
package code.utils.managers.vpn

enum class VpnError {
    AUTH_FAILED,
    NO_NETWORK,
    ACCOUNT_UNAVAILABLE,
    UNKNOWN,
}
