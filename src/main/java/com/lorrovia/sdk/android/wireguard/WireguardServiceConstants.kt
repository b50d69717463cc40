/*
 * Shared constants for the WireGuard VPN code: package-prefixed intent action and extra names, an
 * integer request code, and plain connection-state labels.
 */
package com.lorrovia.sdk.android.wireguard

internal interface WireguardServiceConstants {
    companion object {
        const val PACKAGE_NAME: String = "com.lorrovia.sdk.android.wireguard"
        /**
         * Prefixed with the package name so the action, e.g.
         * "com.lorrovia.sdk.android.wireguard.NOTIFICATION_ACTION", is distinct from other apps'
         * action strings.
         */
        const val NOTIFICATION_ACTION: String = "$PACKAGE_NAME.NOTIFICATION_ACTION"

        const val VPN_REQUEST_CODE: Int = 119

        /**
         * The value omits the word CONNECTING that appears in the constant's name, so code should
         * compare against this constant rather than a string built from the name.
         */
        const val WIREGUARD_CONNECTING_GETTING_FASTEST_SERVER: String = "WIREGUARD_GETTING_FASTEST_SERVER"

        const val WIREGUARD_CONNECTING: String = "WIREGUARD_CONNECTING"

        const val WIREGUARD_CONNECTED: String = "WIREGUARD_CONNECTED"

        const val WIREGUARD_DISCONNECTED: String = "WIREGUARD_DISCONNECTED"

        const val WIREGUARD_DISCONNECTING: String = "WIREGUARD_DISCONNECTING"

        /**
         * These take the same package prefix as NOTIFICATION_ACTION.
         */
        const val DISCONNECT_VPN: String = "$PACKAGE_NAME.DISCONNECT_VPN"

        const val NOTIFICATION_ACTION_EXTRA: String = "$PACKAGE_NAME.NOTIFICATION_ACTION_EXTRA"

        const val DISCONNECT_ACTION: String = "$PACKAGE_NAME.DISCONNECT_ACTION"
    }
}
