/*
 * Decides whether the VPN is offered and who may use it. The VPN is always enabled, so access
 * depends only on the free-VPN preference and premium state. For example, with free VPN switched
 * off and no premium, isPremiumRestricted is true, hasVpnAccess is false, and canShowVpnStatus is
 * false.
 */
package code.utils

/**
 * Feature switches of the app: whether the VPN section is offered and who may use it. Free users
 * get the VPN (for the limited free time) unless free VPN is switched off; then only premium does.
 */
class RemoteConfUtils {
    companion object Static {

        /** The VPN feature is shipped in this build. */
        @JvmStatic
        fun isVpnEnabled(): Boolean = true

        @JvmStatic
        fun isVpnAvailable(): Boolean = isVpnEnabled()

        /** The VPN tile of the smart panel is offered. */
        @JvmStatic
        fun isEnabled(): Boolean = isVpnEnabled()

        /** The VPN needs premium and the user has none. */
        @JvmStatic
        fun isPremiumRestricted(): Boolean = Preferences.isFreeVpnDisabled() && !PhUtils.isPremium()

        @JvmStatic
        fun hasVpnAccess(): Boolean = isVpnEnabled() && !isPremiumRestricted()

        @JvmStatic
        fun canShowVpnStatus(): Boolean = hasVpnAccess()
    }
}
